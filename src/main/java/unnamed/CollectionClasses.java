/*
 * Records the runtime classes of JDK collection wrappers once, at class load, so other code can
 * recognise them by comparing getClass() results. Each class is read off a throwaway sample
 * instance, and the element values don't matter.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionClasses {
    public static final Class ARRAYS_AS_LIST_CLASS;
    public static final Class SINGLETON_SET_CLASS;
    public static final Class UNMODIFIABLE_SET_CLASS;
    public static final Class SINGLETON_LIST_CLASS;
    public static final Class UNMODIFIABLE_LIST_CLASS;
    public static final Class UNMODIFIABLE_LINKED_LIST_CLASS;
    public static final Class SINGLETON_MAP_CLASS;
    public static final Class UNMODIFIABLE_MAP_CLASS;

    static {
        ARRAYS_AS_LIST_CLASS = Arrays.asList(new Object[]{null, null}).getClass();
        Set set = Collections.singleton(Boolean.TRUE);
        SINGLETON_SET_CLASS = set.getClass();
        UNMODIFIABLE_SET_CLASS = Collections.unmodifiableSet(set).getClass();
        List list = Collections.singletonList(Boolean.TRUE);
        SINGLETON_LIST_CLASS = list.getClass();
        UNMODIFIABLE_LIST_CLASS = Collections.unmodifiableList(list).getClass();
        // A second unmodifiable-list class is recorded because unmodifiableList returns a
        // different class for lists that are not RandomAccess, such as LinkedList, than for the
        // singleton list.
        UNMODIFIABLE_LINKED_LIST_CLASS = Collections.unmodifiableList(new LinkedList()).getClass();
        Map map = Collections.singletonMap("a", "b");
        SINGLETON_MAP_CLASS = map.getClass();
        UNMODIFIABLE_MAP_CLASS = Collections.unmodifiableMap(map).getClass();
    }
}
