/*
 * Hand-written serializer for SilentEvent with two elements, a required Boolean lead at index 0
 * and an optional list caps at index 1. Serialization skips caps when it is empty unless the
 * encoder asks for defaults. Deserialization reads elements in any order and records which ones
 * arrived in a bitmask.
 */
package unnamed

object RoleSerializer : Serializer<SilentEvent> { // For role
    override val descriptor: SerialDescriptor = PluginDescriptorBuilder("role", this, 2).apply {
        addElement("lead", false)
        addElement("caps", true)
    }

    override fun serialize(encoder: Encoder, value: SilentEvent) {
        val des = descriptor
        val output = encoder.beginStructure(des)
        output.encodeBooleanElement(des, 0, value.lead)
        // Either condition writes index 1, so an empty caps list is dropped only when the format
        // omits defaults.
        if (output.shouldEncodeElementDefault(des) || value.caps != emptyList<String>()) {
            output.encodeSerializableElement(des, 1, SilentEvent.childSerializers[1].value, value.caps)
        }
        output.endStructure(des)
    }

    override fun deserialize(decoder: Decoder): SilentEvent {
        val des = descriptor
        val input = decoder.beginStructure(des)
        var lField = false
        var caps: List<String>? = null
        var fieldSet = 0

        var shouldContinue = true
        while (shouldContinue) {
            // -1 means the decoder has no more elements; unknown indices are handed to
            // throwUnknownField.
            when (val index = input.decodeElementIndex(des)) {
                -1 -> shouldContinue = false

                0 -> {
                    lField = input.decodeBooleanElement(des, 0)
                    // Bit 0 marks lead and bit 1 marks caps; if only caps is present the mask ends
                    // as 0b0010, which is 2.
                    fieldSet = fieldSet or 0b0001
                }

                1 -> {
                    // The previous caps value is passed in, so a repeated element is decoded with
                    // the earlier value available.
                    caps = input.decodeSerializableElement(des, 1, SilentEvent.childSerializers[1].value, caps)
                    fieldSet = fieldSet or 0b0010
                }

                else -> ErrorThrowers.throwUnknownField(index)
            }
        }
        input.endStructure(des)
        // caps stays null when absent, and the mask is passed with the values so the constructor
        // sees which fields were read.
        return SilentEvent(fieldSet, lField, caps)
    }

    override fun childSerializers(): Array<KSerializer<out Any>> = arrayOf(
        BooleanSerializer, SilentEvent.childSerializers[1].value
    )
}
