/*
 * Provides a List view of the collection stored under one key of an ms3 object, whose map p maps
 * keys to collections and whose counter q holds the total element count. Each mutation goes to
 * delegate and then moves q by the size change. Adding to an empty view calls putInMap so the root
 * view stores its collection in p; a mutation that can leave the view empty calls removeIfEmpty so
 * the root view drops the key. Views made by subList point to a parent. Most methods call
 * refreshDelegate first, so an empty root view can adopt a collection stored in p under the same
 * key.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class NestedMapList extends AbstractCollection implements List {
    /**
     * rootInfo and rootMap are both set to the same ms3; methods use them interchangeably to
     * update q.
     */
    public final ms3 rootInfo;
    public final ms3 rootMap;
    /**
     * The backing collection. It is not final because refreshDelegate can swap in a newer
     * collection from the map.
     */
    public Collection delegate;
    public final Object mapKey;
    public final NestedMapList parent;
    /**
     * Records the parent's delegate at construction, so refreshDelegate can detect when the parent
     * has switched collections.
     */
    public final Collection parentDelegate;

    public NestedMapList(ms3 multimap, Object key, List list, NestedMapList parent) {
        this.rootInfo = multimap;
        this.rootMap = multimap;
        this.mapKey = key;
        this.delegate = list;
        this.parent = parent;
        this.parentDelegate = parent == null ? null : parent.delegate;
    }

    /**
     * Only the root view writes to p, so a sublist that grows from empty hands the store on to its
     * ancestor, and the root stores its own delegate.
     */
    public final void putInMap() {
        NestedMapList nestedMapList = this.parent;
        if (nestedMapList != null) {
            nestedMapList.putInMap();
        } else {
            this.rootMap.p.put(this.mapKey, this.delegate);
        }
    }

    @Override
    public final boolean add(Object obj) {
        // isEmpty is sampled before the add. This lets exactly the transition from empty to one
        // element store the collection. For example, with q at 5, adding to an empty view sets q
        // to 6 and puts the delegate into p.
        refreshDelegate();
        boolean isEmpty = this.delegate.isEmpty();
        boolean add = this.delegate.add(obj);
        if (add) {
            this.rootMap.q++;
            if (isEmpty) {
                putInMap();
            }
        }
        return add;
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        // size() refreshes the delegate before the insert. q then grows by the actual size change,
        // not by collection.size(). For example, old size 2 and new size 5 adds 3 to q.
        int size = size();
        boolean addAll = ((List) this.delegate).addAll(i, collection);
        if (addAll) {
            this.rootInfo.q = (this.delegate.size() - size) + this.rootInfo.q;
            if (size == 0) {
                putInMap();
            }
        }
        return addAll;
    }

    /**
     * A child view first refreshes its ancestors and then calls ck.e() if the parent now holds a
     * different collection from the one captured. A root view replaces its delegate only while it
     * is empty and p holds a non-null collection for mapKey.
     */
    public final void refreshDelegate() {
        NestedMapList nestedMapList = this.parent;
        if (nestedMapList != null) {
            nestedMapList.refreshDelegate();
            if (this.parent.delegate != this.parentDelegate) {
                ck.e();
                return;
            }
            return;
        }
        Collection collection = this.delegate;
        if (collection.isEmpty()) {
            Collection collection2 = (Collection) this.rootMap.p.get(this.mapKey);
            if (collection2 != null) {
                this.delegate = collection2;
            }
        }
    }

    @Override
    public final void clear() {
        // size() both refreshes the delegate and supplies the amount subtracted from q. An empty
        // view returns without touching the map.
        int size = size();
        if (size != 0) {
            this.delegate.clear();
            this.rootMap.q -= size;
            removeIfEmpty();
        }
    }

    @Override
    public final boolean contains(Object obj) {
        refreshDelegate();
        return this.delegate.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        refreshDelegate();
        return this.delegate.containsAll(collection);
    }

    /**
     * The key is removed only when the root's own delegate is empty. Emptying a sublist therefore
     * leaves the key in place while the rest of the root list remains.
     */
    public final void removeIfEmpty() {
        NestedMapList nestedMapList = this.parent;
        if (nestedMapList != null) {
            nestedMapList.removeIfEmpty();
        } else if (this.delegate.isEmpty()) {
            this.rootMap.p.remove(this.mapKey);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        refreshDelegate();
        return this.delegate.equals(obj);
    }

    @Override
    public final Object get(int i) {
        refreshDelegate();
        return ((List) this.delegate).get(i);
    }

    @Override
    public final int hashCode() {
        refreshDelegate();
        return this.delegate.hashCode();
    }

    @Override
    public final int indexOf(Object obj) {
        refreshDelegate();
        return ((List) this.delegate).indexOf(obj);
    }

    @Override
    public final Iterator iterator() {
        refreshDelegate();
        return new s0(this);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        refreshDelegate();
        return ((List) this.delegate).lastIndexOf(obj);
    }

    @Override
    public final ListIterator listIterator() {
        refreshDelegate();
        return new a1(this);
    }

    @Override
    public final boolean remove(Object obj) {
        refreshDelegate();
        boolean remove = this.delegate.remove(obj);
        if (remove) {
            this.rootMap.q--;
            removeIfEmpty();
        }
        return remove;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean removeAll = this.delegate.removeAll(collection);
        if (removeAll) {
            this.rootMap.q = (this.delegate.size() - size) + this.rootMap.q;
            removeIfEmpty();
        }
        return removeAll;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        // Forces a NullPointerException on a null argument before any size or map state is read.
        collection.getClass();
        int size = size();
        boolean retainAll = this.delegate.retainAll(collection);
        if (retainAll) {
            this.rootMap.q = (this.delegate.size() - size) + this.rootMap.q;
            removeIfEmpty();
        }
        return retainAll;
    }

    @Override
    public final Object set(int i, Object obj) {
        refreshDelegate();
        return ((List) this.delegate).set(i, obj);
    }

    @Override
    public final int size() {
        refreshDelegate();
        return this.delegate.size();
    }

    @Override
    public final List subList(int i, int i2) {
        refreshDelegate();
        List subList = ((List) this.delegate).subList(i, i2);
        // The new view's parent is this view's parent, or this view itself when it is the root, so
        // sublists of sublists still attach to that same parent. RandomAccess sublists are wrapped
        // in x0 with the same arguments.
        NestedMapList nestedMapList = this.parent;
        if (nestedMapList == null) {
            nestedMapList = this;
        }
        return subList instanceof RandomAccess ? new x0(this.rootInfo, this.mapKey, subList, nestedMapList) : new NestedMapList(this.rootInfo, this.mapKey, subList, nestedMapList);
    }

    @Override
    public final String toString() {
        refreshDelegate();
        return this.delegate.toString();
    }

    @Override
    public final ListIterator listIterator(int i) {
        refreshDelegate();
        return new a1(this, i);
    }

    @Override
    public final Object remove(int i) {
        refreshDelegate();
        Object remove = ((List) this.delegate).remove(i);
        // q is lowered unconditionally, because List.remove(int) either removes one element or
        // throws before reaching this line.
        this.rootInfo.q--;
        removeIfEmpty();
        return remove;
    }

    @Override
    public final void add(int i, Object obj) {
        refreshDelegate();
        boolean isEmpty = this.delegate.isEmpty();
        ((List) this.delegate).add(i, obj);
        // Likewise raised unconditionally, since add(int, Object) throws rather than returning
        // false.
        this.rootInfo.q++;
        if (isEmpty) {
            putInMap();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean addAll = this.delegate.addAll(collection);
        if (addAll) {
            this.rootMap.q = (this.delegate.size() - size) + this.rootMap.q;
            if (size == 0) {
                putInMap();
            }
        }
        return addAll;
    }
}
