/*
 * Supplies the coroutine IO dispatcher, checked non-null the way Dagger checks values returned
 * from provider methods.
 */
package unnamed;

import dagger.internal.Preconditions;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public abstract class IoDispatchers {
    public static CoroutineDispatcher io() {
        CoroutineDispatcher io = Dispatchers.getIO();
        Preconditions.checkNotNullFromProvides(io);
        return io;
    }
}
