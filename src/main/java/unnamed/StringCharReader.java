package unnamed;

/**
 * A {@link py1} implementation that reads its characters from a String.
 */
public class StringCharReader extends py1 {
    /**
     * Set by parseWith; f(), k(), n() and the range methods need it non-null.
     */
    public String input;

    public StringCharReader(int maxStringLength) {
        super(maxStringLength);
    }

    /**
     * Loads the next character from the input into {@link py1#a}, or the end marker past the end.
     */
    @Override
    public void f() {
        if (++f >= w) {
            // Past the end, a holds (char) 26 and f keeps moving forward one per call.
            a = (char) 26;
        } else {
            a = input.charAt(f);
        }
    }

    /**
     * Like {@link #f()}, but throws a {@link ry1} when the end of the input is reached.
     */
    @Override
    public void k() throws ry1 {
        if (++f >= w) {
            a = (char) 26;
            // The error position is f - 1, which is the last valid index when the end is first
            // reached.
            throw new ry1(f - 1, 3, "EOF");
        }

        a = input.charAt(f);
    }

    @Override
    public void n() {
        if (++f >= w) {
            a = (char) 26;
        } else {
            a = input.charAt(f);
        }
    }

    @Override
    public void u(int matchStart, int fenceEnd) {
        e = input.substring(matchStart, fenceEnd);
    }

    /**
     * Trims whitespace from both ends of the range, then extracts it.
     */
    @Override
    public void v(int matchStart, int fenceEnd) {
        int startIndex = matchStart;
        // startIndex stops at fenceEnd - 1, so an all-whitespace range keeps its last character: "
        // " yields " ".
        while (startIndex < fenceEnd - 1 && Character.isWhitespace(input.charAt(startIndex))) {
            startIndex++;
        }

        // For "  ab " this trims to "ab": startIndex stops at a and endIndex at b.
        int endIndex = fenceEnd - 1;
        while (endIndex > startIndex && Character.isWhitespace(input.charAt(endIndex))) {
            endIndex--;
        }

        u(startIndex, endIndex + 1); // + 1 for non-inclusive
    }

    @Override
    public int w(char c, int begin) {
        return input.indexOf(c, begin);
    }

    public Object parse(String s) throws ry1 {
        // The default handler is ky1.c.b.
        return parseWith(s, ky1.c.b);
    }

    /**
     * Parses the given string using the given {@link cz1}.
     */
    public <T> T parseWith(String s, cz1<T> h) throws ry1 {
        bz1 handler = h.a;
        input = s;
        // w bounds every read, so the reads stop at the end of s.
        w = s.length();

        return d(h);
    }
}
