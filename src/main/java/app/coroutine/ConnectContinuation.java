/*
 * Frame for Loader.load: pending and resumable survive suspension, and invokeSuspend stores the
 * delivered result, flags the label and calls load again on the saved loader.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumable machine for Loader.load().
 *
 * Hoisted locals: pending, resumable.
 */
public final class ConnectContinuation extends ContinuationImpl {

    public Object    pending;
    public Resumable resumable;
    public Object    value;
    public int       label;
    public final Loader loader;

    public ConnectContinuation(Loader loader, Continuation c) {
        super(c);   // ContinuationImpl constructor param is {@code completion}
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        // Passes null as load's own argument, so this frame is the only thing that carries state
        // into the resumed call.
        return loader.load(null, this);
    }
}
