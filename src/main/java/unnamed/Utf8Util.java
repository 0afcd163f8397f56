/*
 * Byte and hex helpers over okio types. utf8CharIndexOf walks a UTF-8 byte array one code point at
 * a time, adding up UTF-16 chars, and stops at the requested code point, at a malformed or
 * overlong sequence, or at a rejected control character; utf8CharIndex is an alias for it.
 * hexDigitValue turns one hex character into its value, and parseHexDigit delegates to it.
 * commonWriteTo copies a range of a ByteString's backing bytes into a Buffer.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.ByteString;

public final class Utf8Util {

    /**
     * Lowercase table indexed by nibble value, so HEX_DIGITS[11] is 'b'.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Alias of utf8CharIndexOf.
     */
    public static final int utf8CharIndex(byte[] bytes, int codePointIndex) {
        return utf8CharIndexOf(bytes, codePointIndex);
    }

    /**
     * Alias of hexDigitValue.
     */
    public static final int parseHexDigit(char c) {
        return hexDigitValue(c);
    }

    /**
     * Counts the UTF-16 chars before the code point at {@code codePointIndex};
     * returns -1 on malformed input or control characters.
     */
    public static final int utf8CharIndexOf(byte[] bytes, int codePointIndex) {
        // byteIndex walks the bytes, charCount is the UTF-16 length so far, and codePointCount is
        // how many code points have been passed.
        int length = bytes.length;
        int byteIndex = 0;
        int charCount = 0;
        int codePointCount = 0;
        loop:
        while (byteIndex < length) {
            byte first = bytes[byteIndex];
            int nextCodePointCount;
            // A non-negative byte is a single-byte ASCII code point.
            if (first >= 0) {
                nextCodePointCount = codePointCount + 1;
                // Once the target is reached, the method returns before counting this code point.
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                // ASCII control bytes other than line feed (10) and carriage return (13), and byte
                // 127, end the scan with -1.
                if (first != 10 && first != 13 && (first >= 0 && 31 >= first || 127 <= first && 159 >= first) || first == 65533) {
                    return -1;
                }
                charCount += first < 65536 ? 1 : 2;
                byteIndex++;
                // Runs of ASCII bytes are consumed without going back to the outer loop
                while (true) {
                    codePointCount = nextCodePointCount;
                    // A negative lead byte or the end of input goes back to the outer loop, which
                    // decodes it or finishes.
                    if (byteIndex >= length || bytes[byteIndex] < 0) {
                        continue loop;
                    }
                    byte ascii = bytes[byteIndex];
                    byteIndex++;
                    nextCodePointCount = codePointCount + 1;
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    if (ascii != 10 && ascii != 13 && (ascii >= 0 && 31 >= ascii || 127 <= ascii && 159 >= ascii) || ascii == 65533) {
                        return -1;
                    }
                    charCount += ascii < 65536 ? 1 : 2;
                }
            }
            // A lead byte of the form 110xxxxx starts a two-byte sequence.
            if (first >> 5 == -2) {
                int secondIndex = byteIndex + 1;
                // A truncated sequence returns charCount only if the target is this very position;
                // otherwise it returns -1.
                if (length <= secondIndex) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                byte second = bytes[secondIndex];
                // Each continuation byte must have the form 10xxxxxx.
                if ((second & 0xc0) != 128) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                // Example: bytes C3 A9 give first = -61 and second = -87, and -87 ^ 0xf80 ^ (-61
                // << 6) = 233, which is U+00E9.
                int codePoint = second ^ 0xf80 ^ first << 6;
                // Values under 128 are overlong two-byte forms and count as malformed.
                if (codePoint < 128) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                nextCodePointCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                // Control code points other than 10 and 13, the range 127 to 159, and the
                // replacement character 65533 end the scan with -1.
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                charCount += codePoint < 65536 ? 1 : 2;
                Unit unit = Unit.INSTANCE;
                byteIndex += 2;
            } else if (first >> 4 == -2) {
                int thirdIndex = byteIndex + 2;
                if (length <= thirdIndex) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                byte second = bytes[byteIndex + 1];
                if ((second & 0xc0) != 128) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                byte third = bytes[thirdIndex];
                if ((third & 0xc0) != 128) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                int codePoint = third ^ 0xfffe1f80 ^ second << 6 ^ first << 12;
                // Values under 2048 are overlong, and 55296 to 57343 is the surrogate range; both
                // count as malformed.
                if (codePoint < 2048) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                if (55296 <= codePoint && 57343 >= codePoint) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                nextCodePointCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                charCount += codePoint < 65536 ? 1 : 2;
                Unit unit = Unit.INSTANCE;
                byteIndex += 3;
            } else {
                // Anything other than 11110xxx here, including a stray continuation byte, is
                // malformed.
                if (first >> 3 != -2) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                int fourthIndex = byteIndex + 3;
                if (length <= fourthIndex) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                byte second = bytes[byteIndex + 1];
                if ((second & 0xc0) != 128) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                byte third = bytes[byteIndex + 2];
                if ((third & 0xc0) != 128) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                byte fourth = bytes[fourthIndex];
                if ((fourth & 0xc0) != 128) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                int codePoint = fourth ^ 0x381f80 ^ third << 6 ^ second << 12 ^ first << 18;
                // Four-byte values above 1114111 (past Unicode), in the surrogate range, or below
                // 65536 (overlong) count as malformed.
                if (codePoint > 1114111) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                if (55296 <= codePoint && 57343 >= codePoint) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                if (codePoint < 65536) {
                    return codePointCount == codePointIndex ? charCount : -1;
                }
                nextCodePointCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                // Supplementary code points need a surrogate pair, so U+1F600 adds 2.
                charCount += codePoint < 65536 ? 1 : 2;
                Unit unit = Unit.INSTANCE;
                byteIndex += 4;
            }
            codePointCount = nextCodePointCount;
        }
        // An index past the last code point returns the whole UTF-16 length: the bytes for "aé"
        // with codePointIndex 5 give 2, and an empty array gives 0.
        return charCount;
    }

    /**
     * Writes i2 bytes, starting at offset i of the ByteString's backing array, into sinkBuffer.
     */
    public static final void commonWriteTo(ByteString sourceBuffer, Buffer sinkBuffer, int i, int i2) {
        Intrinsics.checkNotNullParameter(sourceBuffer, "$this$commonWrite");
        Intrinsics.checkNotNullParameter(sinkBuffer, "buffer");
        sinkBuffer.write(sourceBuffer.getData$okio(), i, i2);
    }

    /**
     * '7' gives 7, and 'c' and 'C' both give 12; anything outside 0-9, a-f and A-F throws
     * IllegalArgumentException.
     */
    public static final int hexDigitValue(char ch) {
        if ('0' <= ch && '9' >= ch) {
            return ch - '0';
        }
        if ('a' <= ch && 'f' >= ch) {
            return (ch - 'a') + 10;
        }
        if ('A' <= ch && 'F' >= ch) {
            return (ch - 'A') + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + ch);
    }

    /**
     * Returns HEX_DIGITS itself, not a copy, so writes to the result change the shared table.
     */
    public static final char[] getHexDigits() {
        return HEX_DIGITS;
    }
}
