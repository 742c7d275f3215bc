package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PolymorphicTypeInfo
{
    TypeIdKind use();

    TypeInclusion include() default TypeInclusion.PROPERTY;

    String property() default "";

    /**
     * The annotation type itself as the default stands for no default implementation.
     */
    Class defaultImpl() default PolymorphicTypeInfo.class;

    boolean visible() default false;
}
