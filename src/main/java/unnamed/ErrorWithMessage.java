/*
 * Exception built from a JsonParser and a message, both passed unchanged to ParserAwareException.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;

public final class ErrorWithMessage extends ParserAwareException {
   public ErrorWithMessage(JsonParser parser, String message) {
      super(parser, message);
   }
}
