/*
 * Keeps AutoCloseables by key in a vg6 and closes each one when it is replaced or when the store
 * closes. After close sets store.d, setCloseable closes any new value at once instead of keeping
 * it.
 */
package unnamed;

import java.util.Iterator;

import kotlin.Unit;

public abstract class CloseableStore {
    public final vg6 closeables = new vg6();

    public final void setCloseable(String key, AutoCloseable autoCloseable) {
        vg6 store = closeables;
        if (store.d) {
            vg6.a(autoCloseable);
            return;
        }
        AutoCloseable previous;
        synchronized (store.a) {
            // put returns the value being replaced, which is closed after the lock is released.
            previous = store.b.put(key, autoCloseable);
        }
        vg6.a(previous);
    }

    public final void close() {
        vg6 store = closeables;
        if (!store.d) {
            store.d = true;
            synchronized (store.a) {
                for (AutoCloseable autoCloseable : store.b.values()) {
                    vg6.a(autoCloseable);
                }
                Iterator iterator = store.c.iterator();
                while (iterator.hasNext()) {
                    vg6.a((AutoCloseable) iterator.next());
                }
                store.c.clear();
                Unit unit = Unit.INSTANCE;
            }
        }
        // onCleared runs on every close call, including repeats after the store is already closed.
        onCleared();
    }

    public final AutoCloseable getCloseable(String key) {
        vg6 store = closeables;
        synchronized (store.a) {
            return store.b.get(key);
        }
    }

    public void onCleared() {
    }
}
