/*
 * Handles the result of an asynchronous load for a LazySingletonHolder. On failure it passes the
 * throwable to the holder's state. On success it stores the loader and builds a BindingHolder from
 * the loader and the state's alignment and layout info. It then runs each code-point array from a
 * set through processText and publishes the result as the holder's processor. Last, under the
 * state's write lock, it sets loadState to 1 and drains the pending callbacks, which it then posts
 * to the state's handler.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;

public final class AsyncTextSetup extends BorderModifiers {
    public final LazySingletonHolder holder;

    public AsyncTextSetup(LazySingletonHolder lazySingletonHolder) {
        this.holder = lazySingletonHolder;
    }

    @Override
    public final void onFailed(Throwable th) {
        this.holder.state.onLoadFailed(th);
    }

    @Override
    public final void onLoaded(RetryingLoader retryingLoader) {
        LazySingletonHolder lazySingletonHolder = this.holder;
        lazySingletonHolder.loader = retryingLoader;
        RetryingLoader retryingLoader2 = lazySingletonHolder.loader;
        QueueState queueState = lazySingletonHolder.state;
        Alignment3 alignment3 = queueState.alignment;
        LayoutInfo layoutInfo = queueState.layoutInfo;
        // On API 34 and newer the arrays come from IntArraySets; older releases use
        // ActionDispatcher's fallback set.
        Set<int[]> emptyIntArraySet = Build.VERSION.SDK_INT >= 34 ? IntArraySets.emptyIntArraySet() : ActionDispatcher.fallbackIntArraySet();
        BindingHolder bindingHolder = new BindingHolder();
        bindingHolder.alignment = alignment3;
        bindingHolder.dependency = retryingLoader2;
        bindingHolder.layoutInfo = layoutInfo;
        if (!emptyIntArraySet.isEmpty()) {
            for (int[] iArr : emptyIntArraySet) {
                // String(int[], int, int) reads the array as Unicode code points, not chars, so
                // each array becomes one whole string.
                String str = new String(iArr, 0, iArr.length);
                TextRun textRun = new TextRun(str, false);
                bindingHolder.processText(str, 0, str.length(), 1, true, textRun);
            }
        }
        // The processor is set before loadState becomes 1, so callbacks released below see it
        // already in place.
        lazySingletonHolder.processor = bindingHolder;
        ArrayList arrayList = new ArrayList();
        ((ReadWriteLock) queueState.lock).writeLock().lock();
        try {
            queueState.loadState = 1;
            arrayList.addAll(queueState.pendingCallbacks);
            queueState.pendingCallbacks.clear();
        } finally {
            ((ReadWriteLock) queueState.lock).writeLock().unlock();
        }
        // The post happens after the lock is released, so the notifier runs later on the handler's
        // thread with the copied list, not while the lock is held.
        Handler handler = queueState.handler;
        handler.post(new CallbackNotifier(arrayList, queueState.loadState, null));
    }
}
