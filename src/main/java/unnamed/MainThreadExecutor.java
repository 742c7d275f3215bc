package unnamed;

import java.util.concurrent.Executor;

// Executes tasks by posting them to the owner's handler
public final class MainThreadExecutor implements Executor {
    public final HandlerHost owner;

    public MainThreadExecutor(HandlerHost owner) {
        this.owner = owner;
    }

    /**
     * Handler.post always queues the task, even when called on the handler's own thread.
     */
    public final void execute(Runnable task) {
        this.owner.handler.post(task);
    }
}
