/*
 * Adds no behaviour and passes its parser, message and integer straight to StreamParseException.
 */
package unnamed;

public final class NamedDelegate extends StreamParseException {
    public NamedDelegate(TokenParser tokenParser, String str, int i) {
        super(tokenParser, str, i);
    }
}
