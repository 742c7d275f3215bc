/*
 * Holds one eagerly created shared instance of this ComposeUtils subclass.
 */
package unnamed;

public final class SingletonHolder extends ComposeUtils {
    public static final SingletonHolder instance = new SingletonHolder();
}
