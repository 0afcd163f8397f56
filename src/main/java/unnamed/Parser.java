package unnamed;

import org.joda.time.format.DateTimeParserBucket;

/**
 * The parsing side of a joda-time format element, reading from any CharSequence (ParserAdapter);
 * joda-time keeps its own (InternalParser) package-private.
 */
public interface Parser {
    /** How many characters a parse is likely to take. */
    int estimateParsedLength();

    /** Parses text from position into bucket: the position after the parsed text, or ~the failed position. */
    int parseInto(DateTimeParserBucket bucket, CharSequence text, int position);
}
