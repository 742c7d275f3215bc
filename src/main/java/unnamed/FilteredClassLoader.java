/*
 * Loads a class through the stored parent loader only when its name passes the prefix lists in
 * PackageFilters, and exposes no classes or resources of its own.
 */
package unnamed;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;


/**
 * ClassLoader that only delegates classes matching an allowed prefix and no denied prefix.
 */
public final class FilteredClassLoader extends ClassLoader {

    public final ClassLoader parent;

    public FilteredClassLoader(ClassLoader parent) {
        // Passing null to super leaves the built-in parent unset; lookups go through the
        // overridden loadClass to the parent field.
        super(null);
        this.parent = parent;
    }

    @Override
    public final Class<?> findClass(String name) throws ClassNotFoundException {
        // findClass always throws, so this loader never defines a class itself.
        throw new ClassNotFoundException(name);
    }

    @Override
    public final URL getResource(String name) {
        return null;
    }

    @Override
    public final InputStream getResourceAsStream(String name) {
        return null;
    }

    @Override
    public final Enumeration<URL> getResources(String name) {
        return Collections.emptyEnumeration();
    }

    @Override
    public final Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The first matching allowed prefix decides. With allowed "a." and denied "a.b.", "a.x.C"
        // loads through the parent and "a.b.C" throws. A name matching no allowed prefix throws,
        // and resolve is not used.
        for (Object filter : PackageFilters.allowed) {
            if (name.startsWith((String) filter)) {
                for (Object filter2 : PackageFilters.denied) {
                    if (name.startsWith((String) filter2)) {
                        throw new ClassNotFoundException(name);
                    }
                }
                return parent.loadClass(name);
            }
        }
        throw new ClassNotFoundException(name);
    }

}
