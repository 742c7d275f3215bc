/*
 * Base for reflected members that carry a type context and an annotation holder, and answer
 * annotation queries through that holder. Subclasses supply the declaring class and value access.
 * They may also override getMember so that setAccessible reaches AnnotationCache.d; with the
 * default null member that call does nothing.
 */
package unnamed;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Member;
import java.util.HashMap;

public abstract class AnnotatedMemberBase extends AnnotatedItem implements Serializable {
    /**
     * Both fields are transient, so Java serialization skips them and a deserialized instance
     * holds null here; the annotation lookups below check for that.
     */
    public final transient TypeContext context;
    public final transient MultiHolder annotations;

    public AnnotatedMemberBase(TypeContext context, MultiHolder annotations) {
        super(0);
        this.context = context;
        this.annotations = annotations;
    }

    public AnnotatedItem withAnnotations(MultiHolder annotations) {
        return this;
    }

    @Override
    public final Annotation getAnnotation(Class annotationType) {
        MultiHolder holder = this.annotations;
        if (holder == null) {
            return null;
        }
        return holder.getAnnotation(annotationType);
    }

    public final void setAccessible(boolean accessible) {
        Member member = this.getMember();
        if (member != null) {
            AnnotationCache.d(member, accessible);
        }
    }

    public String describe() {
        return new StringBuilder(this.getDeclaringClass().getName()).append("#").append(this.getName()).toString();
    }

    public Member getMember() {
        return null;
    }

    /**
     * Returns true at the first entry of types found as a key in the holder's map, e.g. [A, B]
     * with only B present matches at B; a null holder or map, or an empty array, gives false.
     */
    public final boolean hasAnnotation(Class[] types) {
        boolean found = false;
        MultiHolder holder = this.annotations;
        if (holder == null) {
            return false;
        }
        if ((HashMap) holder.value != null) {
            int length = types.length;
            for (int index = 0; index < length; index++) {
                if (((HashMap) holder.value).containsKey(types[index])) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    public abstract Class getDeclaringClass();
    public abstract Object getValue(Object object);
}
