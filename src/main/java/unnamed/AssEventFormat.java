/*
 * Parses the "Format:" line of an ASS subtitle events section into column positions. The text
 * after the prefix is split on commas, and each trimmed, lower-cased name records its index.
 * Start, end and text are required, layer and style stay -1 when absent, and fieldCount holds the
 * total number of columns.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import com.google.common.base.Ascii;

import android.text.TextUtils;

public final class AssEventFormat {
    public final int layerIndex;
    public final int startIndex;
    public final int endIndex;
    public final int styleIndex;
    public final int textIndex;
    public final int fieldCount;

    public AssEventFormat(int i, int i2, int i3, int i4, int i5, int i6) {
        this.layerIndex = i;
        this.startIndex = i2;
        this.endIndex = i3;
        this.styleIndex = i4;
        this.textIndex = i5;
        this.fieldCount = i6;
    }

    public static AssEventFormat parse(String str) {
        // checkArgument throws IllegalArgumentException when the prefix is missing. The 7 in
        // substring is the length of "Format:".
        Assertions.checkArgument(str.startsWith("Format:"));
        String[] split = TextUtils.split(str.substring(7), ",");
        int i2 = -1;
        int i3 = -1;
        int i4 = -1;
        int i5 = -1;
        int i6 = -1;
        for (int i7 = 0; i7 < split.length; i7++) {
            String lowerAscii = Ascii.toLowerCase(split[i7].trim());
            lowerAscii.getClass();
            // Unknown names are ignored, and when a name repeats, the later index overwrites the
            // earlier one.
            switch (lowerAscii) {
                case "start":
                    i4 = i7;
                    break;
                case "layer":
                    i2 = i7;
                    break;
                case "end":
                    i3 = i7;
                    break;
                case "text":
                    i5 = i7;
                    break;
                case "style":
                    i6 = i7;
                    break;
                default:
                    break;
            }
        }
        // Any missing required column makes the whole line unusable, so null is returned. For
        // example, "Format: Layer, Start, End, Style, Text" gives layer 0, start 1, end 2, style
        // 3, text 4 and count 5.
        if (i4 == -1 || i3 == -1 || i5 == -1) {
            return null;
        }
        // The locals are named out of order: i4 holds start, i3 end, i6 style and i5 text. They
        // are passed in the constructor's (layer, start, end, style, text, count) order.
        return new AssEventFormat(i2, i4, i3, i6, i5, split.length);
    }
}
