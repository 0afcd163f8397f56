package unnamed;

import org.joda.time.format.DateTimeParser;
import org.joda.time.format.DateTimeParserBucket;

/**
 * Adapts a parser element to the parser interface.
 */
public class ParserAdapter implements Parser {

    public final DateTimeParser parser;

    public ParserAdapter(DateTimeParser parser) {
        this.parser = parser;
    }

    /**
     * Returns the argument itself if it already is a Parser, null for null, otherwise a new adapter.
     * @param parser parser element
     * @return parser wrapper
     */
    public static Parser wrap(DateTimeParser parser) {
        // An element that already is a Parser is returned without a new adapter.
        if (parser instanceof Parser) {
            return  (Parser) parser;
        } else if (parser == null) {
            return null;
        } else {
            return new ParserAdapter(parser);
        }
    }

    public DateTimeParser getParser() {
        return parser;
    }

    @Override
    public int estimateParsedLength() {
        return parser.estimateParsedLength();
    }

    @Override
    public int parseInto(DateTimeParserBucket context, CharSequence input, int loi) {
        // The element receives the input as a String. loi and the element's result pass through
        // unchanged.
        return parser.parseInto(context, input.toString(), loi);
    }
}
