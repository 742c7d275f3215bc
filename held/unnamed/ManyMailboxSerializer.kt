/*
 * Writes and reads a Many value as a structure with one optional field, mailboxes, at index 0.
 * Both directions take that field's serializer from Many.serializers. While reading, a bit mask
 * records which fields appeared, and that mask is handed to the Many constructor.
 */
package unnamed

object ManyMailboxSerializer : StructSerializer {
    override val descriptor: TypeDescriptor =
        PluginDescriptorBuilder("com.garmetix.core.co.pairing.HttpMailboxApi.Many", this, 1).apply {
            addElement("mailboxes", true)
        }

    override fun serialize(encoder: StructWriter, value: Any?) {
        val many = value as Many
        val mailboxes = many.mailboxes
        val output = encoder.begin(descriptor)
        val serializers = Many.serializers
        // The field is skipped when the map equals an empty map, unless the encoder asks for
        // defaults, so an empty mailboxes map normally produces no output.
        if (output.shouldWriteDefault(descriptor) || mailboxes != emptyMap<Nothing, Nothing>()) {
            output.writeNullableField(descriptor, 0, serializers[0].value as FieldSerializer, mailboxes)
        }
        output.end(descriptor)
    }

    override fun deserialize(decoder: ValueReader): Any? {
        val input = decoder.begin(descriptor)
        val serializers = Many.serializers
        var keepGoing = true
        var index = 0
        var mailboxes: Map<*, *>? = null

        while (keepGoing) {
            when (val propertyIndex = input.nextIndex(descriptor)) {
                -1 -> keepGoing = false
                // The previous value is passed back in when the field is read. Setting bit value 1
                // in index marks that mailboxes was present.
                0 -> {
                    mailboxes = input.readNullableField(
                        descriptor,
                        0,
                        serializers[0].value as FieldSerializer,
                        mailboxes,
                    ) as Map<*, *>?
                    index = index or 1
                }
                else -> {
                    // Any index other than 0 or -1 is reported as an unknown field; null is
                    // returned only if that call returns normally.
                    ErrorThrowers.unknownField(propertyIndex)
                    return null
                }
            }
        }

        input.end(descriptor)
        return Many(index, mailboxes)
    }

    override fun childSerializers(): Array<FieldSerializer> =
        arrayOf(Many.serializers[0].value as FieldSerializer)
}
