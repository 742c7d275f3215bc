/*
 * Encodes and decodes Files as a structure whose only element, "files", is optional. serialize
 * skips the list when it equals an empty list, unless the format asks for defaults. deserialize
 * reads element indices until -1 and records in a bitmask whether "files" was seen. It passes both
 * the list and that mask to the Files constructor, which decides what a missing list becomes.
 */
package unnamed

object DriveClientFilesSerializer : GeneratedSerializer<Files> {
    override val descriptor: SerialDescriptor =
        PluginDescriptorBuilder("com.garmetix.core.backup.DriveClient.Files", this, 1).apply {
            addElement("files", true)
        }

    override fun serialize(encoder: Encoder, value: Files) {
        val file = value.files
        encoder.beginStructure(descriptor).apply {
            // An empty list is treated as the default, so it is left out unless
            // shouldEncodeDefaults is true.
            if (shouldEncodeDefaults(descriptor) || file != emptyList<Any?>())
                encodeSerializableElement(descriptor, 0, Files.childSerializers[0].value, file)

            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): Files {
        // Set up fields for decoding
        with(decoder.beginStructure(descriptor)) {
            var isFieldPresent = true // Flag to control loop
            var currentFieldIndex = 0   // Bitmask of decoded fields
            var decodedFilesList: List<Any?>? = null // Store decoded 'files' list

            while (isFieldPresent) {
                // -1 ends the loop, 0 is "files", and any other index throws through
                // throwUnknownField.
                val fieldNumber = decodeElementIndex(this@DriveClientFilesSerializer.descriptor)
                when (fieldNumber) {
                    -1 -> isFieldPresent = false // End of fields
                    0 -> {
                        decodedFilesList = decodeSerializableElement( // Decode 'files' list
                            this@DriveClientFilesSerializer.descriptor,
                            0,
                            Files.childSerializers[0].value,
                            decodedFilesList
                        )
                        currentFieldIndex = currentFieldIndex or 1 // Update bitmask for 'files' field
                    }
                    else -> throwUnknownField(fieldNumber) // Unknown field error
                }
            }

            // Finish decoding the structure
            endStructure(this@DriveClientFilesSerializer.descriptor)

            // Return decoded object
           return Files(decodedFilesList, currentFieldIndex)
        }
    }

    /**
     * The serializer order must follow the descriptor's element indices, and here only index 0
     * exists.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Files.childSerializers[0].value)
}
