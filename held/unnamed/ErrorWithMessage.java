package unnamed;

/**
 * Adds no behaviour of its own; the parser and message go straight to FilenameOrSize.
 */
public final class ErrorWithMessage extends FilenameOrSize {
   public ErrorWithMessage(JsonParser parser, String message) {
      super(parser, message);
   }
}
