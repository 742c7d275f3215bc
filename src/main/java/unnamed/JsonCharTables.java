/*
 * Builds static lookup tables, once at class load, for scanning and writing JSON text byte by
 * byte. Most tables have 256 entries indexed by a byte value, where -1 usually marks a byte
 * needing special handling and 0 a plain one; ESCAPE_CHARS has 128 entries.
 */
package unnamed;

import java.util.Arrays;

public abstract class JsonCharTables {
    public static final char[] HEX_DIGITS;
    public static final byte[] HEX_DIGIT_BYTES;
    public static final int[] STRING_ESCAPE_FLAGS;
    public static final int[] NON_ASCII_LENGTHS;
    public static final int[] IDENTIFIER_CHARS;
    public static final int[] STRING_SAFE_FLAGS;
    public static final int[] NEWLINE_FLAGS;
    public static final int[] ESCAPE_CHARS;
    public static final int[] HEX_VALUES;
    
    static {

        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Uppercase hex digits as ASCII bytes, for writing without char conversion.
        HEX_DIGIT_BYTES = new byte[HEX_DIGITS.length];
        
        for (int i = 0; i < HEX_DIGIT_BYTES.length; ++i) {
            HEX_DIGIT_BYTES[i] = (byte) HEX_DIGITS[i];
        }
        
        STRING_ESCAPE_FLAGS = new int[256];
        
        for (int i = 0; i < 32; ++i) {
            STRING_ESCAPE_FLAGS[i] = -1;
        }
        
        // Double quote (34) and backslash (92) are flagged 1; control bytes are -1 and all other
        // bytes stay 0.
        STRING_ESCAPE_FLAGS[34] = 1;
        STRING_ESCAPE_FLAGS[92] = 1;
        NON_ASCII_LENGTHS = new int[STRING_ESCAPE_FLAGS.length];
        System.arraycopy(STRING_ESCAPE_FLAGS, 0, NON_ASCII_LENGTHS, 0, STRING_ESCAPE_FLAGS.length);
        
        for (int i = 128; i < 256; ++i) {
            // UTF-8 lead bytes map to their sequence length: 110xxxxx to 2, 1110xxxx to 3,
            // 11110xxx to 4; continuation and other high bytes get -1. E.g. 0xC3 & 224 = 192 gives
            // 2.
            NON_ASCII_LENGTHS[i] = (i & 224) == 192 ? 2 : ((i & 240) == 224 ? 3 : ((i & 248) == 240 ? 4 : -1));
        }
        
        IDENTIFIER_CHARS = new int[256];
        Arrays.fill(IDENTIFIER_CHARS, -1);
        
        for (int i = 33; i < 256; ++i) {
            if (Character.isJavaIdentifierPart((char) i)) {
                IDENTIFIER_CHARS[i] = 0;
            }
        }
        
        // Besides identifier characters from 33 upward, '@', '#', '*', '-' and '+' also count;
        // space and controls stay -1.
        IDENTIFIER_CHARS[64] = 0;
        IDENTIFIER_CHARS[35] = 0;
        IDENTIFIER_CHARS[42] = 0;
        IDENTIFIER_CHARS[45] = 0;
        IDENTIFIER_CHARS[43] = 0;
        STRING_SAFE_FLAGS = new int[256];
        System.arraycopy(IDENTIFIER_CHARS, 0, STRING_SAFE_FLAGS, 0, 256);
        Arrays.fill(STRING_SAFE_FLAGS, 128, 128, 0);
        NEWLINE_FLAGS = new int[256];
        System.arraycopy(NON_ASCII_LENGTHS, 128, NEWLINE_FLAGS, 128, 128);
        Arrays.fill(NEWLINE_FLAGS, 0, 32, -1);
        // Control bytes are -1 except tab at 0; line feed, carriage return and '*' map to their
        // own codes.
        NEWLINE_FLAGS[9] = 0;
        NEWLINE_FLAGS[10] = 10;
        NEWLINE_FLAGS[13] = 13;
        NEWLINE_FLAGS[42] = 42;
        int[] commentFlags = new int[256];
        System.arraycopy(NON_ASCII_LENGTHS, 128, commentFlags, 128, 128);
        Arrays.fill(commentFlags, 0, 32, -1);
        commentFlags[32] = 1;
        commentFlags[9] = 1;
        commentFlags[10] = 10;
        commentFlags[13] = 13;
        commentFlags[47] = 47;
        commentFlags[35] = 35;
        ESCAPE_CHARS = new int[128];
        
        for (int i = 0; i < 32; ++i) {
            ESCAPE_CHARS[i] = -1;
        }
        
        // Entries give the letter written after a backslash: quote and backslash map to
        // themselves, backspace to 'b', tab 't', form feed 'f', line feed 'n', carriage return
        // 'r'; other controls stay -1.
        ESCAPE_CHARS[34] = 34;
        ESCAPE_CHARS[92] = 92;
        ESCAPE_CHARS[8] = 98;
        ESCAPE_CHARS[9] = 116;
        ESCAPE_CHARS[12] = 102;
        ESCAPE_CHARS[10] = 110;
        ESCAPE_CHARS[13] = 114;
        HEX_VALUES = new int[256];
        Arrays.fill(HEX_VALUES, -1);
        
        // Maps '0'-'9' to 0-9 and both 'a'-'f' and 'A'-'F' to 10-15; every other byte is -1.
        for (int i = 0; i < 10; ++i) {
            HEX_VALUES[48 + i] = i;
        }
        
        for (int i = 0; i < 6; ++i) {
            HEX_VALUES[97 + i] = 10 + i;
            HEX_VALUES[65 + i] = 10 + i;
        }
        
    }
}
