/*
 * Process-wide singleton pairing a MainThreadExecutor with the main thread's Looper; INSTANCE is
 * built once in the static initializer when the class loads.
 */
package unnamed;

import android.os.Looper;

public final class MainLooperHolder {
    public final MainThreadExecutor executor;
    public final Looper looper;
    public static final MainLooperHolder INSTANCE;
    
    public MainLooperHolder(MainThreadExecutor executor, Looper looper) {
        this.executor = executor;
        this.looper = looper;
    }
    
    static {
        MainLooperHolder holder = new MainLooperHolder(new MainThreadExecutor((byte) 1), Looper.getMainLooper());
        INSTANCE = holder;
    }
}
