package unnamed

object RevocationSerializer : GeneratedSerializer<Revocation> {
    /**
     * The serial name and the element count of 3 must match the three addElement calls, whose
     * order fixes indices 0, 1 and 2.
     */
    override val descriptor: SerialDescriptor =
        PluginDescriptorBuilder("com.garmetix.core.pluginhost.PluginCatalog.Revocation", this, 3).apply {
            // id is required (false), while versions and reason are optional.
            addElement("id", false)
            addElement("versions", true)
            addElement("reason", true)
        }

    override fun serialize(encoder: Encoder, value: Revocation) {
        val revocation = value
        val compositeOutput = encoder.beginStructure(descriptor)

        // Encode required 'id' field (always encoded)
        compositeOutput.encodeStringElement(descriptor, 0, revocation.id)

        /* =============  Handle 'versions' list field =============
         *  - Encode the list if defaults are to be encoded or it differs from the empty default.
         *  - If so, encode the list using its serializer.
         */
        if (compositeOutput.shouldEncodeDefaults(descriptor) || revocation.versions != emptyList<Any?>()) {
            // An empty versions list is left out unless defaults are encoded.
            compositeOutput.encodeSerializableElement(descriptor, 1, Revocation.childSerializers[1].value, revocation.versions)
        }

        // Handle 'reason' field (encoded only if defaults are encoded or it differs from the empty default)
        if (compositeOutput.shouldEncodeDefaults(descriptor) || revocation.reason != "") {
            // An empty reason string is left out the same way.
            compositeOutput.encodeStringElement(descriptor, 2, revocation.reason)
        }

        compositeOutput.endStructure(descriptor) // Signal end of serialization for this level
    }

    // Deserializes a Revocation object from a decoder.
    override fun deserialize(decoder: Decoder): Revocation {
        // endStructure has to be called on this same decoder once the loop finishes.
        val compositeInput: CompositeDecoder = decoder.beginStructure(descriptor)

        // Declare variables to store decoded values.
        var fieldIndex = 0 // Index of the currently decoded field.
        var shouldContinue = true // Flag to control the decoding loop.
        var bitMask = 0 // Bit mask to track which fields have been encountered.
        // These stay null for absent fields. The mask records what was read: 0x1 for id, 0x2 for
        // versions and 0x4 for reason. For example, id and reason alone give 0x5.
        var idValue: String? = null
        var versionsList: List<String>? = null
        var reasonValue: String? = null

        while (shouldContinue) {
            // Read the field index or -1 if no more data.
            fieldIndex = compositeInput.decodeElementIndex(descriptor)
            // Only indices 0 to 2 are accepted. Any other index throws.
            when (fieldIndex) {
                -1 -> shouldContinue = false // No more data to decode.
                0 -> {
                    // Decode the 'id' field as a String.
                    idValue = compositeInput.decodeStringElement(descriptor, fieldIndex)
                    // Set the bit for the 'id' field in the mask.
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    // Decode the 'versions' field as a list of Strings.
                    versionsList = compositeInput.decodeSerializableElement(
                        descriptor,
                        fieldIndex,
                        Revocation.childSerializers[1].value, // Serializer for the versions list.
                        versionsList // Use previously decoded list if needed.
                    ) as List<String>
                    // Set the bit for the 'versions' field in the mask.
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    // Decode the 'reason' field as a String.
                    reasonValue = compositeInput.decodeStringElement(descriptor, fieldIndex)
                    // Set the bit for the 'reason' field in the mask.
                    bitMask = bitMask or 0x4
                }
                else -> throwUnknownField(fieldIndex) // Throw an exception for unknown fields.
            }
        }

        // Finish decoding the structure.
        compositeInput.endStructure(descriptor)

        // Construct the Revocation object from the decoded values.
        return Revocation(bitMask, idValue, versionsList, reasonValue)
    }

    // Serializers for each element of the descriptor.
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer2, Revocation.childSerializers[1].value, StringSerializer2)
}
