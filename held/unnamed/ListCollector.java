/*
 * Decodes a sequence into a list. readList starts a composite read on the decoder and asks it for
 * element indices until it answers -1. It hands each index to the subclass's readElement, then
 * ends the read and returns the container. Subclasses may override the container hooks; the
 * defaults use an ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class ListCollector implements SerialReader {
    @Override
    public Object collect(c51 decoder) {
        return readList(decoder);
    }

    // Reads elements until the decoder reports -1, appending after the existing size.
    public final Object readList(c51 decoder) {
        Object container = newContainer();
        // Indices are offset by the container's current size; a fresh container gives 0, so index
        // 2 stays 2.
        int startIndex = listSize(container);
        du0 composite = decoder.s(descriptor());
        while (true) {
            int index = composite.f(descriptor());
            if (index != -1) {
                readElement(composite, index + startIndex, container);
            } else {
                composite.m(descriptor());
                return finish(container);
            }
        }
    }

    public abstract void readElement(du0 composite, int index, Object container);

    public int listSize(Object obj) {
        // Throws NullPointerException on null before the cast.
        obj.getClass();
        return ((ArrayList) obj).size();
    }

    public Object newContainer() {
        return new ArrayList();
    }

    public Object finish(Object obj) {
        obj.getClass();
        return (ArrayList) obj;
    }

    public int collectionSize(Object obj) {
        obj.getClass();
        return ((Collection) obj).size();
    }

    public Object fallbackValue(Object obj) {
        throw null;
    }

    public Iterator iteratorOf(Object obj) {
        obj.getClass();
        return ((Collection) obj).iterator();
    }
}
