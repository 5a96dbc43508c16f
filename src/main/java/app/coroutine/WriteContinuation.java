/*
 * Frame for a suspended Transport.transfer call that keeps a transport, a resumable and a session
 * across the pause; invokeSuspend saves the result, sets label's sign bit and calls transfer on
 * the owner.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import session.Session;
import transport.Transport;

/**
 * Resumable machine for Transport.transfer().
 *
 * Hoisted locals: transport, resumable, session.
 */
public final class WriteContinuation extends ContinuationImpl {

    /**
     * This is only saved state; the Transport that transfer is invoked on when resuming is owner,
     * not this field.
     */
    public Transport transport;
    public Resumable resumable;
    public Session   session;
    public Object    value;
    public int       label;
    public final Transport owner;

    public WriteContinuation(Transport owner, Continuation c) {
        super(c);   // ContinuationImpl constructor param is {@code completion}
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        return owner.transfer(null, this);
    }
}
