/*
 * Maps PluginCatalog to four optional elements, indexed 0 to 3 as comingSoon, apiLevel, plugins
 * and revoked. serialize writes an element only when the encoder asks for defaults or the value
 * differs from its default. deserialize reads indices until -1 and records each index it sees as a
 * bit in a mask, which goes to the PluginCatalog constructor with the values. serialize,
 * deserialize and childSerializers all take the list serializers from PluginCatalog.serializers at
 * positions 2 and 3.
 */
package unnamed

/** Serializer for [PluginCatalog]; every field is optional. */
object PluginCatalogSerializer : Serializer<PluginCatalog> {
    override val descriptor: SerialDescriptor

    init {
        // The order of the addElement calls fixes the element indices that serialize and
        // deserialize use. The true flag marks each element as optional.
        val generated = GeneratedSerialDescriptor("com.garmetix.core.pluginhost.PluginCatalog", this, 4)
        generated.addElement("comingSoon", true)
        generated.addElement("apiLevel", true)
        generated.addElement("plugins", true)
        generated.addElement("revoked", true)
        descriptor = generated
    }

    override fun serialize(
        encoder: Encoder,
        value: PluginCatalog,
    ) {
        val revoked = value.revoked
        val plugins = value.plugins
        val apiLevel = value.apiLevel
        val comingSoon = value.comingSoon
        val composite = encoder.beginStructure(descriptor)
        val serializers = PluginCatalog.serializers
        // Fields still at their defaults are skipped unless the encoder asks for defaults.
        if (composite.shouldEncodeElementDefault(descriptor) || comingSoon) {
            composite.encodeBooleanElement(descriptor, 0, comingSoon)
        }
        // Here the default for apiLevel is 1. For example, apiLevel 1 is left out unless defaults
        // are requested, while 2 is written.
        if (composite.shouldEncodeElementDefault(descriptor) || (apiLevel != 1)) {
            composite.encodeIntElement(1, apiLevel, descriptor)
        }
        // The check uses list equality, so any empty list counts as the default and is skipped.
        if (composite.shouldEncodeElementDefault(descriptor) || (plugins != emptyList<Any?>())) {
            composite.encodeSerializableElement(descriptor, 2, serializers[2].value, plugins)
        }
        if (composite.shouldEncodeElementDefault(descriptor) || (revoked != emptyList<Any?>())) {
            composite.encodeSerializableElement(descriptor, 3, serializers[3].value, revoked)
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PluginCatalog {
        val composite = decoder.beginStructure(descriptor)
        val serializers = PluginCatalog.serializers
        var comingSoon = false
        var apiLevel = 0
        var plugins: List<*>? = null
        var revoked: List<*>? = null
        // Bit mask of the fields that were present.
        var filled = 0
        // Indices may come in any order. A field whose index never appears keeps its starting
        // value here and leaves its bit unset.
        while (true) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                // -1: no more elements
                -1 -> break
                0 -> {
                    comingSoon = composite.decodeBooleanElement(descriptor, 0)
                    filled = filled or 1
                }
                1 -> {
                    apiLevel = composite.decodeIntElement(descriptor, 1)
                    filled = filled or 2
                }
                2 -> {
                    // The plugins read so far are passed back as the previous value of this
                    // element.
                    plugins = composite.decodeSerializableElement(descriptor, 2, serializers[2].value, plugins) as List<*>?
                    filled = filled or 4
                }
                3 -> {
                    revoked = composite.decodeSerializableElement(descriptor, 3, serializers[3].value, revoked) as List<*>?
                    filled = filled or 8
                }
                else -> ErrorThrowers.throwUnknownField(index)
            }
        }
        composite.endStructure(descriptor)
        // filled tells the constructor which fields were read. For example, input with only
        // apiLevel and revoked gives 2 or 8, which is 10.
        return PluginCatalog(filled, apiLevel, plugins, revoked, comingSoon)
    }

    override val childSerializers: Array<KSerializer<*>>
        get() {
            val serializers = PluginCatalog.serializers
            // The order matches the element indices 0 to 3 in the descriptor.
            return arrayOf(BooleanSerializer, IntSerializer, serializers[2].value, serializers[3].value)
        }
}
