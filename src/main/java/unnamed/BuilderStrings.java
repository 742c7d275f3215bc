package unnamed;

/** The string-building steps the held toString()s share (finishing or starting a "Name(a=..., b=...)" text). */
public final class BuilderStrings {
    private BuilderStrings() {
    }

    /** Appends the last field's value and the closing text, and returns the whole text. */
    public static String appendLast(long value, String suffix, StringBuilder builder) {
        return builder.append(value).append(suffix).toString();
    }

    /** Starts the text: prefix, the first field, then the second field's label and value. */
    public static StringBuilder builderOf(long value, String prefix, String first, String next) {
        return new StringBuilder(prefix).append(first).append(next).append(value);
    }
}
