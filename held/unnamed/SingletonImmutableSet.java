/*
 * Immutable set of exactly one element: size is always 1, contains and hashCode defer to that
 * element, and toString gives it in brackets.
 */
package unnamed;

import java.util.Iterator;

public final class SingletonImmutableSet extends ke2 {
    public final transient Object element;

    public SingletonImmutableSet(Object obj) {
        // getClass on a null argument throws NullPointerException, so null is rejected.
        obj.getClass();
        this.element = obj;
    }

    @Override
    public xd2 a() {
        return xd2.o(element);
    }

    @Override
    public int b(int i, Object[] objArr) {
        // Writes the element at slot i and returns the next free slot: i = 3 fills index 3 and
        // returns 4.
        objArr[i] = element;
        return i + 1;
    }

    @Override
    public boolean contains(Object obj) {
        return element.equals(obj);
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public ma6 h_2() {
        return on.V(element);
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public int hashCode() {
        return element.hashCode();
    }

    @Override
    public Iterator iterator() {
        return on.V(element);
    }

    @Override
    public String toString() {
        return "[" + element.toString() + "]";
    }
}
