package tasks;

import java.util.concurrent.Executor;

import app.vpn.CoreState;

/**
 * Runs the system's answers on the main thread.
 */
public final class TaskExecutor implements Executor {
    public final int kind;

    public TaskExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        // Commands are always queued on the main handler, never run inline, so each runs after
        // execute has returned.
        CoreState.mainHandler.post(command);
    }
}
