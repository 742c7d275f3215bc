/*
 * Serializes a TalkStateEvent with four elements in index order: active, burst, endSeq and endIdx.
 * The first two are always written; the last two only when non-zero or when the encoder asks for
 * defaults. read fills absent elements with false or zero and passes a bit mask of the elements it
 * saw to the TalkStateEvent constructor.
 */
package unnamed;

public final class TalkStateSerializer implements Serializer {
   public static final TalkStateSerializer INSTANCE = new TalkStateSerializer();
   private static final SerialDescriptor descriptor;

   @Override
   public final void write(Encoder encoder, Object value) {
      TalkStateEvent event = (TalkStateEvent) value;
      SerialDescriptor descriptor = TalkStateSerializer.descriptor;
      Encoder composite = encoder.beginStructure(descriptor);
      boolean active = event.active;
      int endIdx = event.endIdx;
      long endSeq = event.endSeq;
      composite.encodeBooleanElement(descriptor, 0, active);
      // encodeIntElement takes the index, then the value, then the descriptor, unlike the boolean
      // and long variants.
      composite.encodeIntElement(1, event.burst, descriptor);
      // Zero is the default for endSeq and endIdx, so zeros are omitted unless defaults are
      // requested; reading yields zero either way.
      if (composite.shouldEncodeElementDefault(descriptor) || endSeq != 0L) {
         composite.encodeLongElement(descriptor, 2, endSeq);
      }

      if (composite.shouldEncodeElementDefault(descriptor) || endIdx != 0) {
         composite.encodeIntElement(3, endIdx, descriptor);
      }

      composite.endStructure(descriptor);
   }

   @Override
   public final Object read(Decoder decoder) {
      SerialDescriptor descriptor = TalkStateSerializer.descriptor;
      CompositeDecoder composite = decoder.beginStructure(descriptor);
      int mask = 0;
      boolean active = false;
      int burst = 0;
      int endIdx = 0;
      long endSeq = 0L;
      boolean reading = true;

      while (reading) {
         int index = composite.decodeElementIndex(descriptor);
         // Index -1 ends decoding, and indices 0 to 3 set mask bits 1, 2, 4 and 8. For example,
         // input with only active and endIdx gives mask 1 | 8 = 9, with burst and endSeq left at
         // 0. Any other index throws.
         if (index != -1) {
            if (index != 0) {
               if (index != 1) {
                  if (index != 2) {
                     if (index != 3) {
                        ErrorThrowers.throwUnknownField(index);
                        return null;
                     }
                     endIdx = composite.decodeIntElement(descriptor, 3);
                     mask |= 8;
                  } else {
                     endSeq = composite.decodeLongElement(descriptor, 2);
                     mask |= 4;
                  }
               } else {
                  burst = composite.decodeIntElement(descriptor, 1);
                  mask |= 2;
               }
            } else {
               active = composite.decodeBooleanElement(descriptor, 0);
               mask |= 1;
            }
         } else {
            reading = false;
         }
      }

      composite.endStructure(descriptor);
      return new TalkStateEvent(mask, active, burst, endSeq, endIdx);
   }

   @Override
   public final KSerializer[] childSerializers() {
      // Entries follow the element indices, and slots 1 and 3 share the same IntSerializer
      // instance.
      KSerializer[] serializers = new KSerializer[4];
      serializers[0] = StringSerializer.INSTANCE;
      IntSerializer intSerializer = IntSerializer.INSTANCE;
      serializers[1] = intSerializer;
      serializers[2] = LongSerializer.INSTANCE;
      serializers[3] = intSerializer;
      return serializers;
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   static {
      PluginDescriptorBuilder builder = new PluginDescriptorBuilder("talk", INSTANCE, 4);
      builder.addElement("active", false);
      builder.addElement("burst", false);
      builder.addElement("endSeq", true);
      builder.addElement("endIdx", true);
      descriptor = builder;
   }
}
