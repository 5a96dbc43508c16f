/*
 * Frame for Flows.propagate that keeps the error across suspension; invokeSuspend records the
 * result, sets label's sign bit and calls propagate with three nulls and itself.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ErrorContinuation extends ContinuationImpl {

    public Throwable    error;
    public Object    result;
    public int       label;

    public ErrorContinuation(Continuation c) { super(c); }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return Flows.propagate(null, null, null, this);
    }
}
