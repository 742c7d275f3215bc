/*
 * Loads data from an ItemLoader on the IO dispatcher. Both fetchData and load wrap a suspend
 * lambda in withContext(Dispatchers.getIO()) and return its result, or a suspension marker, to the
 * caller's continuation.
 */
package unnamed;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class IoRepository {
    public final ItemLoader remote;
    public final ConnectionRequest lazyStore;

    public IoRepository(ItemLoader remote) {
        this.remote = remote;
        this.lazyStore = Preconditions2.lazy(new ResetEvent((byte) 3));
    }

    public static Object fetchData(IoRepository repository, String str, String str2, FlowContinuation flowContinuation) {
        // This is a static form that takes the repository explicitly, and str2 is passed to the
        // lambda ahead of str.
        return BuildersKt.withContext(Dispatchers.getIO(), new SuspendFetchLambda(str2, str, repository, null, (byte) 2), flowContinuation);
    }

    public final Object load(String key, FlowContinuation flowContinuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new SuspendTaskLambda(key, this, null, (byte) 16), flowContinuation);
    }
}
