/*
 * Runtime-visible annotation holding an array of RepeatContainer values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Repeatable {
   RepeatContainer[] value();
}
