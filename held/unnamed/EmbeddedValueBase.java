/*
 * JSON node base that serializes as a null token, wrapped in a type prefix and suffix when type
 * information is requested. Its toString writes the node through a shared writer into a text
 * buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public abstract class EmbeddedValueBase extends JsonArray implements Serializable {
   @Override
   public void serialize(JsonGenerator generator, SerializerProvider provider) {
      generator.writeNull();
   }

   @Override
   public void serializeWithType(JsonGenerator generator, SerializerProvider provider, TypeSerializer typeSerializer) {
      // The type id is built from the embedded-object token, and the prefix and suffix must
      // surround the serialize call.
      WritableTypeId typeId = typeSerializer.writeTypePrefix(generator, typeSerializer.typeId(this.getTokenType(), this));
      this.serialize(generator, provider);
      typeSerializer.writeTypeSuffix(generator, typeId);
   }

   public JsonToken getTokenType() {
      return JsonToken.VALUE_EMBEDDED_OBJECT;
   }

   @Override
   public String toString() {
      try {
         NodeWriter writer = NodeSerialization.writer;
         writer.getClass();
         BufferedOutput output = new BufferedOutput(writer.factory.newBuffer());

         try {
            writer.writeValue(writer.createGenerator(output), this);
         } catch (JsonFailure failure) {
            throw failure;
         } catch (IOException e) {
            throw JsonMappingException.wrap(e);
         }

         TextBuffer buffer = (TextBuffer)output.buffer;
         String text = buffer.contentsAsString();
         buffer.release();
         return text;
      } catch (IOException e) {
         // Any IOException escaping the write goes to Logger2.propagate, and toString then returns
         // null.
         Logger2.propagate(e);
         return null;
      }
   }

   public EmbeddedValueBase() {
      super(0);
   }
}
