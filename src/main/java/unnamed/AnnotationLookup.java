/*
 * Returns the annotation stored for a given type and reports how many entries the lookup holds.
 */
package unnamed;

import java.lang.annotation.Annotation;

public interface AnnotationLookup
{
    public abstract Annotation getAnnotation(final Class<?> type);
    
    public abstract int size();
}
