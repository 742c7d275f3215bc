package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public abstract class IoDispatchers implements ServiceMarker {
    public static CoroutineDispatcher io() {
        // Returns the shared kotlinx coroutines IO dispatcher.
        CoroutineDispatcher io = Dispatchers.getIO();
        ClipModifiers.checkNotNull(io);
        return io;
    }
}
