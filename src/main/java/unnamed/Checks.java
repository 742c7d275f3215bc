package unnamed;

/** Throwing checks shared by the decompiled code (Kotlin's error()/check() as seen from Java). */
public final class Checks {
    private Checks() {}

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** The total length of a Content-Range header ("bytes 0-99/1000" or "bytes *\/1000"), else null. */
    public static Long rangeTotal(String contentRange) {
        if (contentRange == null) return null;
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) return null;
        try {
            long total = Long.parseLong(contentRange.substring(slash + 1).trim());
            return total > 0 ? total : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
