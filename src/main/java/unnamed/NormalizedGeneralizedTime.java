/*
 * Encodes a time value as an ASN.1 GeneralizedTime (universal tag 24), always using a normalized
 * copy of the inherited time bytes. encode and encodedLength each rebuild the normalized content,
 * so the length they report matches what they write.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

public class NormalizedGeneralizedTime extends Asn1Value{

    public NormalizedGeneralizedTime(Date value) {
        super(value);
    }

    public NormalizedGeneralizedTime(byte[] content) {
        super(content);
    }

    @Override
    public void encode(Asn1Writer writter) throws IOException {
        byte[] content = getNormalizedContent();
        writter.writeEncoded(24, content);
    }

    @Override
    public int encodedLength() {
        byte[] content = getNormalizedContent();
        int length = content.length;
        // Computed as one tag byte, plus the size Asn1Lengths.bodyLength gives for the length
        // field, plus the normalized content length.
        return 1 + Asn1Lengths.bodyLength(length) + length;
    }

    /**
     * Returns the time content in its normalized form when it ends with 'Z':
     * missing minutes are filled with "0000", missing seconds with "00",
     * and trailing zeros of a fractional part are dropped, together with
     * the point when no digit is left.
     */
    public final byte[] getNormalizedContent() {
        // Content that does not end in 'Z' is returned as the same array, unchanged.
        if (time[time.length-1] == 'Z') {
            if (!hasMinutes()) {
                // For example, "YYYYMMDDHHZ" (11 bytes) becomes "YYYYMMDDHH0000Z" (15 bytes). The
                // 'Z' is overwritten by the padding, which brings its own 'Z'.
                byte[] padded = new byte[time.length + 4];
                System.arraycopy(time, 0, padded, 0, time.length - 1);
                System.arraycopy(ByteStrings.toByteArray("0000Z"), 0, padded, time.length - 1, 5);
                return padded;
            }

            if (!hasSeconds()) {
                byte[] padded = new byte[time.length + 2];
                System.arraycopy(time, 0, padded, 0, time.length - 1);
                System.arraycopy(ByteStrings.toByteArray("00Z"), 0, padded, time.length - 1, 3);
                return padded;
            }

            if (hasFractionalSeconds()) {
                // p starts on the last character before 'Z' and moves left past zeros. For
                // example, in "…SS.500Z" it stops on '5'.
                int p = time.length - 2;
                while (p > 0 && time[p] == (byte) '0')
                    p--;

                // If only zeros followed the point, p lands on '.', and the point is dropped as
                // well. So "…SS.000Z" becomes "…SSZ", while "…SS.500Z" keeps up to '5' and becomes
                // "…SS.5Z".
                if (time[p] == (byte) '.') {
                    byte[] trimmed = new byte[p + 1];
                    System.arraycopy(time, 0, trimmed, 0, p);
                    trimmed[p] = (byte) 'Z';
                    return trimmed;
                } else {
                    byte[] trimmed = new byte[p + 2];
                    System.arraycopy(time, 0, trimmed, 0, p + 1);
                    trimmed[p + 1] = (byte) 'Z';
                    return trimmed;
                }
            }
        }

        return time;
    }
}
