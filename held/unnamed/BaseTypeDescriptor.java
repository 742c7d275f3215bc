/*
 * Describes a Java type as a raw class plus type bindings, a superclass descriptor and interface
 * descriptors, with an optional value handler and type handler attached. Equality is by object
 * identity, and the hash is fixed when the object is built. When serialized, a descriptor writes
 * only its raw class name as a string; the typed variant wraps that string in the type
 * serializer's prefix and suffix. findSuperType walks the interface descriptors first and then the
 * superclass chain. A static helper builds JVM descriptor strings from a class.
 */
package unnamed;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public abstract class BaseTypeDescriptor extends SplitUtils implements sq2, Serializable, Type {
    /**
     * Used in place of a null bindings argument, so the bindings field is never null and
     * getBoundType and hasBindings can read it without a null check.
     */
    public static final c86 EMPTY_BINDINGS = c86.r;
    /**
     * Set to the hash argument plus the class name's hash; hashCode returns it unchanged. Because
     * equals compares identity, two descriptors with the same hash still differ unless they are
     * the same object.
     */
    public final int cachedHash;

    public final c86 bindings;

    public final BaseTypeDescriptor superType;
    public final BaseTypeDescriptor[] superInterfaces;

    public final Object valueHandler;

    public final Object typeHandler;
    public final Class rawType;
    public final boolean asStatic;

    public BaseTypeDescriptor(Class cls, c86 typeBindings, BaseTypeDescriptor superType, BaseTypeDescriptor[] superInterfaces, int hash, Object valueHandler, Object typeHandler, boolean asStatic) {
        super((byte) 29, false);
        this.rawType = cls;
        // The int sum can overflow and wrap, which leaves the hash usable.
        this.cachedHash = hash + cls.getName().hashCode();
        this.valueHandler = valueHandler;
        this.typeHandler = typeHandler;
        this.asStatic = asStatic;
        if (typeBindings == null) {
            typeBindings = EMPTY_BINDINGS;
        }
        this.bindings = typeBindings;
        this.superType = superType;
        this.superInterfaces = superInterfaces;
    }

    // Appends the JVM descriptor of the class, e.g. "I" or "Ljava/lang/String;"
    public static void appendClassSignature(Class cls, StringBuilder sb, boolean trailingSemicolon) {
        if (cls.isPrimitive()) {
            if (cls == Boolean.TYPE) {
                sb.append('Z');
                return;
            }
            if (cls == Byte.TYPE) {
                sb.append('B');
                return;
            }
            if (cls == Short.TYPE) {
                sb.append('S');
                return;
            }
            if (cls == Character.TYPE) {
                sb.append('C');
                return;
            }
            if (cls == Integer.TYPE) {
                sb.append('I');
                return;
            }
            if (cls == Long.TYPE) {
                sb.append('J');
                return;
            }
            if (cls == Float.TYPE) {
                sb.append('F');
                return;
            }
            if (cls == Double.TYPE) {
                sb.append('D');
                return;
            } else if (cls == Void.TYPE) {
                sb.append('V');
                return;
            } else {
                // An unrecognized primitive is logged and nothing is appended to the builder.
                Logger2.error("Unrecognized primitive type: ".concat(cls.getName()));
                return;
            }
        }
        // For a reference type, the output is 'L' followed by the binary name with dots turned
        // into slashes; java.lang.String becomes Ljava/lang/String, and gets its closing ';' only
        // when trailingSemicolon is set.
        sb.append('L');
        String name = cls.getName();
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char charAt = name.charAt(i);
            if (charAt == '.') {
                charAt = '/';
            }
            sb.append(charAt);
        }
        if (trailingSemicolon) {
            sb.append(';');
        }
    }

    public BaseTypeDescriptor or(Object value) {
        Errors.unsupported();
        throw null;
    }

    public BaseTypeDescriptor withTypeHandler(TypeHandlerHolder type) {
        Errors.unsupported();
        throw null;
    }

    /**
     * Each handler is compared by reference, and the matching with-method is called only when the
     * source's handler differs; when both match, this same instance is returned. In this class
     * both with-methods go through Errors.unsupported.
     */
    public BaseTypeDescriptor withHandlersFrom(BaseTypeDescriptor source) {
        Object typeHandler = source.typeHandler;
        BaseTypeDescriptor result = this;
        if (typeHandler != this.typeHandler) {
            result = result.withContentTypeHandler(typeHandler);
        }
        Object valueHandler = source.valueHandler;
        if (valueHandler != this.valueHandler) {
            result = result.withContentValueHandler(valueHandler);
        }
        return result;
    }

    public BaseTypeDescriptor withContentType() {
        Errors.unsupported();
        throw null;
    }

    public BaseTypeDescriptor withContentValueHandler(Object type) {
        Errors.unsupported();
        throw null;
    }

    public BaseTypeDescriptor withContentTypeHandler(Object obj) {
        Errors.unsupported();
        throw null;
    }

    @Override
    public final void b(qo2 gen, oc5 provider) {
        // Writes getClassName() as a plain string value, so the output holds no bindings or
        // supertypes.
        gen.n0(this.getClassName());
    }

    public String getClassName() {
        return this.rawType.getName();
    }

    @Override
    public final void d(qo2 gen, oc5 provider, m86 typeSerializer) {
        // The order prefix, value, suffix is what lets the type serializer's markers enclose the
        // class-name string; the type id tags it as a VALUE_STRING.
        x45 typeId = new x45(gr2.VALUE_STRING, this);
        typeSerializer.e(gen, typeId);
        b(gen, provider);
        typeSerializer.f(gen, typeId);
    }

    public abstract StringBuilder appendGenericSignature(StringBuilder builder);

    public StringBuilder appendSignature(StringBuilder sb) {
        // Always ends the descriptor with ';', e.g. Ljava/util/List;.
        appendClassSignature(this.rawType, sb, true);
        return sb;
    }

    public BaseTypeDescriptor withSpecializations(Class cls, c86 typeBindings, BaseTypeDescriptor superClass, BaseTypeDescriptor[] types) {
        return null;
    }

    public BaseTypeDescriptor withArrayType(BaseTypeDescriptor elementType) {
        // A zero-length array of the element's raw class is created only to carry its array class.
        // It is passed to a new ok together with this descriptor's bindings, handlers and static
        // flag.
        Object object = Array.newInstance(elementType.rawType, 0);
        return new ok(elementType, this.bindings, object, this.valueHandler, this.typeHandler, this.asStatic);
    }

    public final String getRawName() {
        return this.getClassName();
    }

    @Override
    public abstract String toString();

    @Override
    public boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    public boolean isAbstract() {
        return Modifier.isAbstract(this.rawType.getModifiers());
    }

    public boolean isConcreteType() {
        // 1536 is Modifier.INTERFACE (0x200) plus Modifier.ABSTRACT (0x400), so a type with
        // neither flag counts as concrete. Primitive classes report the abstract flag, which is
        // why they are let through separately.
        if ((this.rawType.getModifiers() & 1536) == 0) {
            return true;
        }
        return this.rawType.isPrimitive();
    }

    public boolean isResolved() {
        return true;
    }

    public boolean isContainerType() {
        return true;
    }

    public final boolean isRawClass(Class<?> declaringClass) {
        return this.rawType == declaringClass;
    }

    public final boolean isJavaObject() {
        return this.rawType == Object.class;
    }

    public final boolean isSubtypeOf(Class<?> declaringClass) {
        // True when the raw class equals declaringClass or can be assigned to it; an Integer
        // descriptor is a subtype of Number.
        Class<?> cls = this.rawType;
        return cls == declaringClass || declaringClass.isAssignableFrom(cls);
    }

    public final boolean isSupertypeOf(Class<?> declaringClass) {
        // The reverse test: a Number descriptor is a supertype of Integer.
        Class<?> cls = this.rawType;
        return cls == declaringClass || cls.isAssignableFrom(declaringClass);
    }

    public final boolean isEnumType() {
        Annotation[] annotationArr = AnnotationCache.NO_ANNOTATIONS;
        // Also true for enum constant classes with bodies, because they extend Enum as well.
        return Enum.class.isAssignableFrom(this.rawType);
    }

    @Override
    public BaseTypeDescriptor getDelegateType() {
        // Delegates to getSuperClass, which returns null at this level.
        return this.getSuperClass();
    }

    /**
     * Returns the element of bindings.e at index, or null when index is negative or at or past the
     * array's end. The getClass call only rejects null bindings.
     */
    public final BaseTypeDescriptor getBoundType(int index) {
        c86 typeBindings = this.bindings;
        if (index < 0) {
            typeBindings.getClass();
        } else {
            BaseTypeDescriptor[] typeArr = typeBindings.e;
            if (index < typeArr.length) {
                return typeArr[index];
            }
            return null;
        }
        return null;
    }

    public BaseTypeDescriptor getContentTypeOrNull() {
        return null;
    }

    public BaseTypeDescriptor getSuperClass() {
        return null;
    }

    public BaseTypeDescriptor getKeyType() {
        return null;
    }

    public BaseTypeDescriptor getSuperType() {
        return this.superType;
    }

    public c86 getBindings() {
        return this.bindings;
    }

    public final BaseTypeDescriptor getBoundTypeOrEmpty(int index) {
        BaseTypeDescriptor boundType = this.getBoundType(index);
        // Substitutes EmptyTypes.emptyType() for a missing binding, so callers never receive null.
        return boundType == null ? EmptyTypes.emptyType() : boundType;
    }

    public boolean hasHandlers() {
        // True when either handler is set.
        return (this.typeHandler == null && this.valueHandler == null) ? false : true;
    }

    public boolean hasBindings() {
        return this.bindings.e.length > 0;
    }

    /**
     * An exact raw-class match returns this. For an interface target, each interface descriptor is
     * searched depth-first and the first hit wins; the search then continues up the superclass
     * chain, whose own interfaces are also searched. A class target skips interfaces. Null means
     * no match was found anywhere.
     */
    public final BaseTypeDescriptor findSuperType(Class supertype) {
        if (supertype == this.rawType) {
            return this;
        }
        if (supertype.isInterface()) {
            BaseTypeDescriptor[] typeArr = this.superInterfaces;
            if (typeArr != null) {
                for (BaseTypeDescriptor type : typeArr) {
                    BaseTypeDescriptor found = type.findSuperType(supertype);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        BaseTypeDescriptor typeDescriptor = this.superType;
        if (typeDescriptor != null) {
            return typeDescriptor.findSuperType(supertype);
        }
        return null;
    }
}
