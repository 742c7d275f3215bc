/*
 * Converts byte arrays to Base64 text and back. encode maps each 3 input bytes to 4 alphabet
 * characters and pads the last group with '='. decode strips trailing padding and whitespace and
 * skips whitespace inside the text. It folds each character into a 6-bit accumulator, emits 3
 * bytes per 4 characters, then handles a final partial group.
 */
package unnamed;

import okio.ByteString;

import java.util.Arrays;

import kotlin.text.Charsets;

/**
 * Base64 codec. Encoding uses the standard alphabet; decoding accepts both the standard and the
 * URL-safe alphabet and returns null for invalid input.
 */
public abstract class Base64Codec {
    public static final byte[] alphabet = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();

    static {
        ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }

    public static String encode(byte[] bs) {
        // Output holds 4 characters per started 3-byte group, e.g. 5 bytes give (5+2)/3*4 = 8.
        byte[] outBuf = new byte[(bs.length + 2) / 3 * 4];
        int limit = bs.length - bs.length % 3;
        int i = 0;
        int j = 0;
        while (i < limit) {
            int byte0 = bs[i] & 255;
            int j2 = i + 2;
            int byte1 = bs[i + 1] & 255;
            i += 3;
            int byte2 = bs[j2] & 255;
            outBuf[j] = alphabet[byte0 >> 2];
            outBuf[j + 1] = alphabet[(byte0 & 3) << 4 | (byte1 >> 4)];
            int j3 = j + 3;
            outBuf[j + 2] = alphabet[(byte1 & 15) << 2 | (byte2 >> 6)];
            j += 4;
            outBuf[j3] = alphabet[byte2 & 63];
        }
        // A leftover of 1 byte gives 2 characters plus two pads. A leftover of 2 bytes gives 3
        // characters plus one pad, so 2 input bytes encode to 4 characters ending in one '='.
        int remainder = bs.length - limit;
        if (remainder != 1) {
            if (remainder == 2) {
                int byte0 = bs[i] & 255;
                int byte1 = bs[i + 1] & 255;
                outBuf[j] = alphabet[byte0 >> 2];
                outBuf[j + 1] = alphabet[(byte0 & 3) << 4 | (byte1 >> 4)];
                outBuf[j + 2] = alphabet[(byte1 & 15) << 2];
                j += 3;
                outBuf[j] = 61;
            }
        } else {
            int byte0 = bs[i] & 255;
            outBuf[j] = alphabet[byte0 >> 2];
            outBuf[j + 1] = alphabet[(byte0 & 3) << 4];
            outBuf[j + 2] = 61;
            outBuf[j + 3] = 61;
        }
        return new String(outBuf, Charsets.UTF_8);
    }

    public static final byte[] decode(String str) {
        int limit = str.length();
        for (; limit > 0; --limit) {
            char charAt = str.charAt(limit - 1);
            if (charAt != '=' && charAt != '\n' && charAt != '\r' && charAt != ' ' && charAt != '\t') {
                break;
            }
        }
        // Upper bound at 6 bits per kept character, e.g. a 4-character group ending in one '='
        // keeps 3 characters and gives 18/8 = 2 bytes. Whitespace skipped inside the text makes
        // this bound too large, hence the trimming copy at the end.
        byte[] bs = new byte[(int) (limit * 6L / 8L)];
        int i = 0;
        int bits = 0;
        int decoded = 0;
        for (int j = 0; j < limit; j++) {
            int charAt = str.charAt(j);
            // 'A'-'Z' map to 0-25, 'a'-'z' to 26-51, '0'-'9' to 52-61, '+' or '-' to 62 and '/' or
            // '_' to 63. Any other non-whitespace character rejects the input.
            if ('A' <= charAt && charAt < '[') {
                charAt -= 65;
            } else if ('a' <= charAt && charAt < '{') {
                charAt -= 71;
            } else if ('0' <= charAt && charAt < ':') {
                charAt += 4;
            } else if (charAt != '+' && charAt != '-') {
                if (charAt != '/' && charAt != '_') {
                    if (charAt != '\n' && charAt != '\r' && charAt != ' ' && charAt != '\t') {
                        return null;
                    }
                    continue;
                }
                charAt = 63;
            } else {
                charAt = 62;
            }
            bits = (bits << 6) | charAt;
            i++;
            if (i % 4 == 0) {
                bs[decoded] = (byte) (bits >> 16);
                bs[decoded + 1] = (byte) (bits >> 8);
                bs[decoded + 2] = (byte) bits;
                decoded += 3;
            }
        }
        // A leftover of 3 characters holds 18 bits and yields 2 bytes, and 2 characters yield 1
        // byte. A single leftover character cannot form a byte, so the input is rejected with
        // null. Empty input returns an empty array.
        int remainder = i % 4;
        if (remainder != 1) {
            if (remainder != 2) {
                if (remainder == 3) {
                    int tail = bits << 6;
                    bs[decoded] = (byte) (tail >> 16);
                    bs[decoded + 1] = (byte) (tail >> 8);
                    decoded += 2;
                }
            } else {
                bs[decoded] = (byte) ((bits << 12) >> 16);
                decoded++;
            }
            return decoded == bs.length ? bs : Arrays.copyOf(bs, decoded);
        }
        return null;
    }
}
