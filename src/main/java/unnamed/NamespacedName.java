/*
 * Runtime-visible annotation that carries a name and a namespace, with the namespace empty by
 * default.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NamespacedName {
    String value();

    String namespace() default "";
}
