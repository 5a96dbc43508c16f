/*
 * Frame for Pipeline.run that holds a Reader cursor across suspension and resumes by calling run
 * on the saved pipeline with itself.
 */
package app.coroutine;

import channel.Reader;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumable machine for Pipeline.run().
 *
 * Hoisted locals: cursor.
 */
public final class ProcessContinuation extends ContinuationImpl {

    public Reader cursor;
    public Object result;
    public int label;
    public final Pipeline pipeline;

    /**
     * The completion must be a ContinuationImpl here, not any Continuation as the other frames
     * accept.
     */
    public ProcessContinuation(Pipeline pipeline, ContinuationImpl c) {
        super(c);   // ContinuationImpl constructor param is {@code completion}
        this.pipeline = pipeline;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return pipeline.run(null, this);
    }
}
