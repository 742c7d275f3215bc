/*
 * Runtime annotation that sets how polymorphic type information is recorded, using Jackson's
 * JsonTypeInfo id and inclusion kinds. Type ids go in a property unless include says otherwise.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PolymorphicTypeInfo
{
    JsonTypeInfo.Id use();

    JsonTypeInfo.As include() default JsonTypeInfo.As.PROPERTY;

    String property() default "";

    /**
     * Annotation members can't default to null, so the annotation's own class is the default when
     * no implementation is given.
     */
    Class defaultImpl() default PolymorphicTypeInfo.class;

    boolean visible() default false;
}
