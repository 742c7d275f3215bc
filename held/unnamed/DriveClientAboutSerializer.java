/*
 * Serializes an Envelope holding a single optional, nullable user element, described by a
 * one-element descriptor. write emits the user only when it is non-null or the encoder asks for
 * defaults. read rebuilds the Envelope with a bit mask recording whether the user element was
 * present.
 */
package unnamed;

public final class DriveClientAboutSerializer implements Serializer {
   public static final DriveClientAboutSerializer INSTANCE = new DriveClientAboutSerializer();
   private static final SerialDescriptor descriptor;

   @Override
   public final void write(Encoder encoder, Object value) {
      Envelope envelope = (Envelope) value;
      User user = envelope.user;
      SerialDescriptor descriptor = DriveClientAboutSerializer.descriptor;
      Encoder composite = encoder.beginStructure(descriptor);
      // A null user is skipped unless the format encodes defaults; read then leaves user at null
      // when the element is absent.
      if (composite.shouldEncodeElementDefault(descriptor) || user != null) {
         composite.encodeNullableSerializableElement(descriptor, 0, UserSerializer.INSTANCE, user);
      }

      composite.endStructure(descriptor);
   }

   @Override
   public final Object read(Decoder decoder) {
      SerialDescriptor descriptor = DriveClientAboutSerializer.descriptor;
      CompositeDecoder composite = decoder.beginStructure(descriptor);
      boolean reading = true;
      int mask = 0;
      User user = null;

      while (reading) {
         int index = composite.decodeElementIndex(descriptor);
         // -1 ends the loop once the decoder has no more elements. Index 0 is the only known
         // element, and any other index throws through throwUnknownField.
         if (index != -1) {
            if (index != 0) {
               ErrorThrowers.throwUnknownField(index);
               return null;
            }

            user = (User) composite.decodeNullableSerializableElement(descriptor, 0, UserSerializer.INSTANCE, user);
            // Bit 1 of mask records that user was present in the input; the mask is passed to
            // Envelope together with the value.
            mask |= 1;
         } else {
            reading = false;
         }
      }

      composite.endStructure(descriptor);
      return new Envelope(mask, user);
   }

   @Override
   public final KSerializer[] childSerializers() {
      return new KSerializer[]{BuiltinSerializers.getNullable(UserSerializer.INSTANCE)};
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   static {
      PluginDescriptorBuilder builder = new PluginDescriptorBuilder("com.garmetix.core.backup.DriveClient.About", INSTANCE, 1);
      builder.addElement("user", true);
      descriptor = builder;
   }
}
