package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class SetRemovalBase extends AbstractSet {
    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public boolean removeAll(Collection collection) {
        // Throws NullPointerException for a null collection before any work is done.
        collection.getClass();
        if (collection instanceof KeySetLike) {
            KeyHolder keyHolder = (KeyHolder) ((KeySetLike) collection);
            SetViewAdapter setViewAdapter = keyHolder.view;
            // The view is created once and cached on the key holder, so later calls reuse it.
            if (setViewAdapter == null) {
                setViewAdapter = new SetViewAdapter(keyHolder, (byte) 1);
                keyHolder.view = setViewAdapter;
            }
            collection = setViewAdapter;
        }
        if (collection instanceof Set) {
            Set set = (Set) collection;
            // Iterate this set when the other one is larger
            if (collection.size() > size()) {
                // Example: with 3 elements here and 10 in the argument, this costs 3 contains
                // checks instead of 10 remove calls.
                Iterator it2 = iterator();
                boolean z = false;
                while (it2.hasNext()) {
                    Object next = it2.next();
                    if (set.contains(next)) {
                        it2.remove();
                        z = true;
                    }
                }
                return z;
            }
        }
        // Otherwise each element of the argument is removed in turn; the result is true when any
        // removal changed this set.
        Iterator it3 = collection.iterator();
        boolean z2 = false;
        while (it3.hasNext()) {
            z2 |= remove(it3.next());
        }
        return z2;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public boolean retainAll(Collection collection) {
        collection.getClass();
        return super.retainAll(collection);
    }
}
