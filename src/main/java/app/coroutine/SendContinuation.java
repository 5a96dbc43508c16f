/*
 * Frame for a suspended Decoder.decode call that keeps a decoder and a pending value across the
 * pause; invokeSuspend saves the result and calls decode on the owning decoder.
 */
package app.coroutine;

import codec.Decoder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumable machine for Decoder.decode().
 *
 * Hoisted locals: decoder, pending.
 */
public final class SendContinuation extends ContinuationImpl {

    public Decoder  decoder;
    public Object   pending;
    public Object   value;
    public int      label;
    public final Decoder owner;

    public SendContinuation(Decoder owner, Continuation c) {
        super(c);   // ContinuationImpl constructor param is {@code completion}
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Setting the sign bit keeps the state number in the low bits, so label 2 becomes
        // 0x80000002.
        label |= 0x80000000;
        return owner.decode(null, this);
    }
}
