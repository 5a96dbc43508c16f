package app.coroutine;

import codec.Codec;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumable machine for Codec.encode().
 *
 * Hoisted locals: codec, result.
 */
public final class RelayContinuation extends ContinuationImpl {

    public Object input;
    public Object result;
    public Codec codec;
    public int label;
    public final Codec owner;

    public RelayContinuation(Codec owner, Continuation c) {
        super(c);   // ContinuationImpl constructor param is {@code completion}
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        // Flags resumption; the incoming result is kept in input, leaving result free as a hoisted
        // local.
        label |= 0x80000000;
        return owner.encode(null, this);
    }
}
