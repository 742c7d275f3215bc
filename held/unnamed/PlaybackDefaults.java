/*
 * Loading this class sets DEFAULT_VALUE to 0 and calls ModuleLoader.INSTANCE.load() once.
 */
package unnamed;

public abstract class PlaybackDefaults {
   public static final int DEFAULT_VALUE;

   static {
      DEFAULT_VALUE = 0;
      ModuleLoader.INSTANCE.load();
   }
}
