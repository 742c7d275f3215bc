/*
 * Key for a cache lookup made of a class and its parameter types, with a hash supplied by the
 * caller and returned as is.
 */
package unnamed;

import com.fasterxml.jackson.databind.JavaType;

public final class ConstructorCacheKey {
    public final Class clazz;
    public final JavaType[] parameterTypes;
    public final int hash;

    public ConstructorCacheKey(Class clazz, JavaType[] parameterTypes, int hash) {
        this.clazz = clazz;
        this.parameterTypes = parameterTypes;
        this.hash = hash;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Equality needs exactly this class, equal stored hashes, the identical Class object and
        // equal types position by position. The hash is compared first, so a hash mismatch ends
        // the check early.
        if ((other != null && other.getClass() == ConstructorCacheKey.class) && this.hash == ((ConstructorCacheKey) other).hash && this.clazz == ((ConstructorCacheKey) other).clazz) {
            JavaType[] otherTypes = ((ConstructorCacheKey) other).parameterTypes;
            JavaType[] types = this.parameterTypes;
            int length = types.length;
            if (length == otherTypes.length) {
                for (int index = 0; index < length; index++) {
                    if (!types[index].equals(otherTypes[index])) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The constructor does not compute this, so callers must pass a hash that agrees with
        // equals.
        return this.hash;
    }

    @Override
    public final String toString() {
        return this.clazz.getName().concat("<>");
    }
}
