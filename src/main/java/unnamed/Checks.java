package unnamed;

/** Throwing checks shared by the decompiled code (Kotlin's error()/check() as seen from Java). */
public final class Checks {
    private Checks() {}

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
