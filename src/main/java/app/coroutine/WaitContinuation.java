/*
 * Frame for Task.execute that carries a task, resumable, result holder and mutex across
 * suspension; invokeSuspend saves the input, flags label and calls execute on the owner given at
 * construction.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import sync.Mutex;

public final class WaitContinuation extends ContinuationImpl {

    public Task   task;
    public Resumable   resumable;
    public ResultHolder    holder;
    public Mutex    lock;
    public Object    value;
    public Object    input;
    public int       label;

    public WaitContinuation(Task owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    /**
     * This field is declared after the constructor, yet it is final and that constructor assigns
     * it exactly once.
     */
    public final Task owner;

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        this.label |= 0x80000000;
        return owner.execute(null, this);
    }
}
