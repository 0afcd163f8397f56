package unnamed;

/**
 * Adapts a parser element to the parser interface.
 */
public class ParserAdapter implements Parser {

    public final ParserElement parser;

    public ParserAdapter(ParserElement parser) {
        this.parser = parser;
    }

    /**
     * Returns the argument itself if it already is a parser wrapper, null for null, otherwise a new adapter.
     * @param parser parser element
     * @return parser wrapper
     */
    public static Parser wrap(ParserElement parser) {
        // A parser wrapper is returned without a new adapter; the cast requires it to also
        // implement Parser.
        if (parser instanceof ParserWrapper) {
            return  (Parser) parser;
        } else if (parser == null) {
            return null;
        } else {
            return new ParserAdapter(parser);
        }
    }

    public ParserElement getParser() {
        return parser;
    }

    @Override
    public int estimateParsedLength() {
        return parser.estimateParsedLength();
    }

    @Override
    public int parseInto(ParserContext context, CharSequence input, int loi) {
        // The element receives the input as a String. loi and the element's result pass through
        // unchanged.
        return parser.parseInto(context, input.toString(), loi);
    }
}
