/*
 * Holds one shared Singletons instance and one shared nl6, both created at class initialization.
 */
package unnamed;

public final class Singletons {
    public static final Singletons INSTANCE = new Singletons();
    public static final nl6 shared = new nl6();
}
