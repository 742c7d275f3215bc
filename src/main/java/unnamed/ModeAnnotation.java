/*
 * Runtime-retained annotation carrying a CreatorMode, which is DEFAULT when omitted.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ModeAnnotation {
    CreatorMode mode() default CreatorMode.DEFAULT;
}
