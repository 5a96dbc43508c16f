/*
 * Frame for Flows.start in which clock and listener persist across suspension; invokeSuspend saves
 * the input, sets label's sign bit and re-enters start with null and itself.
 */
package app.coroutine;

import clock.Clock;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import listener.Listener;

public final class StartContinuation extends ContinuationImpl {

    public Clock clock;
    public Listener listener;
    public Object    input;
    public int       label;
    public StartContinuation(Continuation c) { super(c); }
    @Override public final Object invokeSuspend(Object result) {
        this.input = result;
        this.label |= 0x80000000;
        return Flows.start(null, this);
    }
}
