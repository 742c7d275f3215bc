/*
 * Loading this class sets DEFAULT_VALUE to 0 and constructs a DefaultHolder(0), which is not kept.
 */
package unnamed;

public abstract class DefaultsKt {
   public static final int DEFAULT_VALUE;

   static {
      DEFAULT_VALUE = 0;
      new DefaultHolder(0);
   }
}
