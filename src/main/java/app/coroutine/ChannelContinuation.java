/*
 * Frame for a suspended Flows.receive call: its fields keep the channel, buffer, closed flag and
 * resumable across the pause, and invokeSuspend re-enters receive with this frame.
 */
package app.coroutine;

import channel.Buffer;
import channel.Channel;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChannelContinuation extends ContinuationImpl {

    public Channel   holder;
    public boolean   closed;
    public Object    value;
    public Buffer    buffer;
    public Resumable   resumable;
    public int       label;
    public ChannelContinuation(Continuation c) { super(c); }
    @Override public final Object invokeSuspend(Object result) {
        this.value = result;
        // The sign bit marks a resumed call while the low bits keep the state, so state 1 becomes
        // 0x80000001.
        this.label |= 0x80000000;
        return Flows.receive(null, null, false, this);
    }
}
