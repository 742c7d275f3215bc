/*
 * Base for JSON processing exceptions that keep the parser involved. The message location comes
 * from the parser's current location, and getProcessor exposes that parser.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;

public abstract class ParserAwareException extends JsonProcessingException
{
    /**
     * Transient, so it is not written when the exception is serialized and is null after
     * deserialization.
     */
    public transient JsonParser parser;
    
    public ParserAwareException(final JsonParser jsonParser, final String message) {
        // A null parser gives a null location instead of failing.
        super(message, (jsonParser == null) ? null : jsonParser.currentLocation(), null);
        this.parser = jsonParser;
    }
    
    @Override
    public Object getProcessor() {
        return this.getParser();
    }
    
    public JsonParser getParser() {
        return this.parser;
    }
    
    @Override
    public String getMessage() {
        return super.getMessage();
    }

    /**
     * Builds an exception with an explicit location and cause; the parser is left null.
     */
    public ParserAwareException(final String message, final JsonLocation location, final Throwable cause) {
        super(message, location, cause);
    }
}
