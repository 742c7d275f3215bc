/*
 * Resolves Jackson type ids as class names, with names in the base type's package shortened to a
 * leading-dot form. The constructor splits the base class name into its package name and its
 * prefix with the trailing dot. idFromValue strips that prefix but keeps the dot. _typeFromId adds
 * the package back before passing the id to ClassNameIdResolver.
 */
package unnamed;

import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.impl.ClassNameIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;
import java.io.IOException;

public final class PackageRelativeResolver extends ClassNameIdResolver {
    public final String packageName;
    public final String packagePrefix;

    public PackageRelativeResolver(final JavaType baseType, final TypeFactory emptyTypes, final PolymorphicTypeValidator idResolverProps) {
        super(baseType, emptyTypes, idResolverProps);
        // Example: base class com.a.Base gives packagePrefix "com.a." and packageName "com.a". A
        // class in the default package gives "" and ".".
        String name = baseType.getRawClass().getName();
        int lastDot = name.lastIndexOf('.');
        if (lastDot < 0) {
            this.packageName = "";
            this.packagePrefix = ".";
        } else {
            this.packagePrefix = name.substring(0, lastDot + 1);
            this.packageName = name.substring(0, lastDot);
        }
    }

    @Override
    public final String idFromValue(final Object obj) {
        String name = obj.getClass().getName();
        // Subtracting one keeps the dot: com.a.Impl becomes ".Impl" and com.a.sub.Impl becomes
        // ".sub.Impl". Class names never start with ".", so a base in the default package leaves
        // every id unshortened.
        return name.startsWith(this.packagePrefix) ? name.substring(this.packagePrefix.length() - 1) : name;
    }

    @Override
    public final JavaType _typeFromId(String id, final DatabindContext ctxt) throws IOException {
        // Ids without a leading dot go to the parent as full class names.
        if (id.startsWith(".")) {
            int length = id.length();
            StringBuilder sb = new StringBuilder(this.packageName.length() + length);
            // With an empty package name the dot is dropped, so ".Impl" becomes "Impl". Otherwise
            // ".sub.Impl" becomes "com.a.sub.Impl".
            if (this.packageName.length() == 0) {
                sb.append(id.substring(1));
            } else {
                sb.append(this.packageName);
                sb.append(id);
            }
            id = sb.toString();
        }
        return super._typeFromId(id, ctxt);
    }
}
