package app.coroutine;

import deferred.DeferredValue;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import session.Session;

/**
 * State machine of a suspended {@link DeferredValue#await} call.
 *
 * <p>Setting the top bit of {@code label} marks the call as a resumption.</p>
 */
public final class FetchContinuation extends ContinuationImpl {


    // ── Saved local variables (hoisted to survive suspension) ───
    public Session       session;
    public Object        result;
    public int           label;
    public final DeferredValue deferred;

    public FetchContinuation(DeferredValue deferred, Continuation completion) {
        super(completion);
        this.deferred = deferred;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit tells await that this is a resumption rather than a fresh call; the
        // low bits keep the state.
        this.label |= 0x80000000;
        // The null first argument is passed because the saved state lives in this continuation.
        return deferred.await(null, this);
    }
}
