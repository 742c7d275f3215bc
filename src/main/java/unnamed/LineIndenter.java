/*
 * Jackson indenter that writes the line separator, then two spaces per nesting level taken from a
 * prebuilt 32-space buffer. NEWLINE is a shared instance that uses the platform separator.
 */
package unnamed;

public final class LineIndenter extends com.fasterxml.jackson.core.util.DefaultPrettyPrinter.NopIndenter {
    public static final LineIndenter NEWLINE;
    public final char[] indents;
    public final String lineFeed;
    public final int unitLength;

    static {
        String property;
        try {
            property = System.getProperty("line.separator");
        } catch (Throwable th) {
            // If reading the system property throws, a plain newline is used instead.
            property = "\n";
        }
        NEWLINE = new LineIndenter(property);
    }

    public LineIndenter(String str) {
        this.unitLength = 2;
        this.indents = new char[32];
        int i = 0;
        // Sixteen copies of two spaces fill all 32 characters of the buffer.
        for (int i2 = 0; i2 < 16; i2++) {
            "  ".getChars(0, 2, this.indents, i);
            i += 2;
        }
        this.lineFeed = str;
    }

    @Override // unnamed.IndenterBase
    public final void writeIndentation(com.fasterxml.jackson.core.JsonGenerator output, int i) throws java.io.IOException {
        output.writeRaw(this.lineFeed);
        if (i > 0) {
            int i2 = i * this.unitLength;
            // Deeper levels are written in buffer-sized chunks: depth 20 needs 40 spaces, written
            // as 32 then 8. Depth 0 or below writes only the line feed.
            while (true) {
                char[] cArr = this.indents;
                if (i2 <= cArr.length) {
                    output.writeRaw(cArr, 0, i2);
                    return;
                } else {
                    output.writeRaw(cArr, 0, cArr.length);
                    i2 -= cArr.length;
                }
            }
        }
    }
}
