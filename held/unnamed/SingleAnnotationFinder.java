/*
 * Tracks one annotation type and its instance. withAnnotation replaces the instance when the type
 * matches and otherwise widens to a TwoAnnotationFinder that holds both pairs. The two factory
 * methods copy the pair into either a one-entry MultiHolder map or a SingleAnnotationLookup.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.HashMap;

public final class SingleAnnotationFinder extends ComposeUtils {
    public Class annotationType;
    public Annotation annotation;

    @Override
    public final boolean isAnnotationPresent(Annotation annotation) {
        // Types are compared by identity, so only an exact type match counts.
        return annotation.annotationType() == this.annotationType;
    }

    @Override
    public final ComposeUtils withAnnotation(Annotation annotation) {
        Class<? extends Annotation> clsAnnotationType = annotation.annotationType();
        Class clsAnnotationType2 = this.annotationType;
        // On a match this finder is mutated in place and returned. On a mismatch it is left
        // unchanged, and the new finder receives the old pair first.
        if (clsAnnotationType2 == clsAnnotationType) {
            this.annotation = annotation;
            return this;
        }
        return new TwoAnnotationFinder(clsAnnotationType2, this.annotation, clsAnnotationType, annotation);
    }

    @Override
    public final MultiHolder createDefaultState() {
        Class clsAnnotationType = this.annotationType;
        Annotation annotation = this.annotation;
        HashMap map = new HashMap(4);
        map.put(clsAnnotationType, annotation);
        return new MultiHolder((byte) 1, map);
    }

    @Override
    public final AnnotationLookup getEmptyInstance() {
        Class clsAnnotationType = this.annotationType;
        Annotation annotation = this.annotation;
        SingleAnnotationLookup lookup = new SingleAnnotationLookup();
        lookup.annotationType = clsAnnotationType;
        lookup.annotation = annotation;
        return lookup;
    }
}
