/*
 * Serializes an Outcome as a two-element structure: a nullable Integer winner at index 0 and a
 * string reason at index 1. The descriptor is built once in the static block and names these
 * elements "winner" and "why". childSerializers must follow the same order.
 */
package unnamed;

public final class OutcomeSerializer implements Serializer {
  public static final OutcomeSerializer INSTANCE = new OutcomeSerializer();
  private static final SerialDescriptor descriptor;

  @Override
  public final void serialize(Encoder encoder, Object value) {
    Outcome obj = (Outcome) value;
    SerialDescriptor desc = descriptor;
    Encoder enc = encoder.beginStructure(desc);
    enc.encodeNullableSerializableElement(desc, 0, IntSerializer.INSTANCE, obj.winner);
    enc.encodeStringElement(desc, 1, obj.reason);
    enc.endStructure(desc);
  }

  /**
   * Elements may arrive in any order, and the loop ends when decodeElementIndex returns -1. flags
   * records which indices were seen. If only index 1 arrives, flags is 2 and winnerVal stays null.
   * An unknown index goes to ErrorThrowers.throwUnknownField.
   */
  @Override
  public final Object deserialize(Decoder decoder) {
    SerialDescriptor desc = descriptor;
    CompositeDecoder dec = decoder.beginStructure(desc);
    Integer winnerVal = null;
    String reasonVal = null;
    boolean running = true;
    int flags = 0;
    int idx = -1;
    while (running) {
      idx = dec.decodeElementIndex(desc);
      if (idx != -1) {
        switch (idx) {
          case 0:
            winnerVal = (Integer)
                dec.decodeNullableSerializableElement(desc, 0, IntSerializer.INSTANCE, winnerVal);
            flags |= 1;
            break;
          case 1:
            reasonVal = dec.decodeStringElement(desc, 1);
            flags |= 2;
            break;
          default:
            ErrorThrowers.throwUnknownField(idx);
            return null;
        }
      } else {
        running = false;
      }
    }

    dec.endStructure(desc);
    return new Outcome(flags, winnerVal, reasonVal);
  }

  @Override
  public final KSerializer[] childSerializers() {
    // Array positions must match the element indices 0 and 1 used in serialize and deserialize.
    return new KSerializer[] {
      BuiltinSerializers.nullable(IntSerializer.INSTANCE),
      StringSerializer2.INSTANCE
    };
  }

  @Override
  public final SerialDescriptor getDescriptor() {
    return descriptor;
  }

  static {
    // The second element is serialized under the name "why", not "reason", so encoded data uses
    // that key.
    PluginDescriptorBuilder builder =
        new PluginDescriptorBuilder("com.garmetix.core.co.games.Outcome", INSTANCE, 2);
    builder.addElement("winner", false);
    builder.addElement("why", false);
    descriptor = builder;
  }
}
