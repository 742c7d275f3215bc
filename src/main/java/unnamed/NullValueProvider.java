/*
 * Supplies the value used for JSON nulls under the given deserialization context.
 */
package unnamed;

import com.fasterxml.jackson.databind.DeserializationContext;

public interface NullValueProvider {
   Object getNullValue(DeserializationContext ctxt);
}
