/*
 * Frame for a suspended Transport.transfer call that keeps a Decoder across the pause;
 * invokeSuspend saves the result, makes label negative and calls transfer again on the owning
 * transport.
 */
package app.coroutine;

import codec.Decoder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import transport.Transport;

/**
 * Resumable machine for Transport.transfer().
 *
 * Hoisted locals: decoder.
 */
public final class PollContinuation extends ContinuationImpl {

    public Decoder decoder;
    public Object  value;
    public int     label;
    public final Transport owner;

    public PollContinuation(Transport owner, Continuation c) {
        super(c);   // ContinuationImpl constructor param is {@code completion}
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // OR with 0x80000000 keeps the low state bits, so label 3 becomes 0x80000003, a negative
        // int.
        label |= 0x80000000;
        return owner.transfer(null, this);
    }
}
