/*
 * A JsonMappingException subclass that adds no state of its own. Its four constructors take a
 * closeable, a source location or a parser source, together with a message and an optional cause,
 * and forward them to the superclass.
 */
package unnamed;

import java.io.Closeable;
import java.lang.annotation.Annotation;

public class StreamParseException extends JsonMappingException {
   public StreamParseException(Closeable closeable, String s2) {
      super(closeable, s2);
   }

   public StreamParseException(Closeable closeable, String s2, Throwable throwable) {
      super(closeable, s2, throwable);
   }

   public StreamParseException(String msg, SourceLocation processor, Throwable problem) {
      super(msg, processor, problem);
   }

   public StreamParseException(ParserSource p, String s2, int mode) {
      super(p, s2);
      Annotation[] emptyAnnotations = AnnotationDefaults.EMPTY;
   }
}
