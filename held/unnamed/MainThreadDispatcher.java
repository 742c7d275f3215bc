/*
 * Wraps a Task as a Runnable and posts values to the Android main thread through one process-wide
 * Handler, which is created on the first post. The constructor ties a Scheduler to this instance
 * through a ScheduleCallback, and run() just executes the task.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MainThreadDispatcher implements Runnable {
    public static Handler mainHandler;
    public final Task task;
    public volatile int state;
    public final AtomicBoolean started;
    public final AtomicBoolean stopped;
    public final Scheduler scheduler;

    public MainThreadDispatcher(Task task) {
        this.task = task;
        this.state = 1;
        this.started = new AtomicBoolean();
        this.stopped = new AtomicBoolean();
        ScheduleCallback scheduleCallback = new ScheduleCallback(this);
        this.scheduler = new Scheduler(this, scheduleCallback);
    }

    @Override
    public final void run() {
        this.task.execute();
    }

    public final void postToMainThread(Object obj) {
        Handler mainHandler;
        // The class lock ensures that concurrent first posts create only one Handler, and later
        // calls reuse the cached one.
        synchronized (MainThreadDispatcher.class) {
            mainHandler = MainThreadDispatcher.mainHandler;
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
                MainThreadDispatcher.mainHandler = mainHandler;
            }
        }
        // The post happens outside the lock, and the Handler queues the PostedTask on the main
        // looper.
        mainHandler.post(new PostedTask((byte) 4, this, obj, false));
    }
}
