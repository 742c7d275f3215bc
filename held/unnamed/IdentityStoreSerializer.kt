/*
 * Writes and reads a stored identity record as a two-element structure with a key at index 0 and a
 * name at index 1. Writing always emits the key and emits the name only in the case checked below.
 * Reading loops over element indexes until -1, records which ones arrived in a bitmask, and gives
 * that mask to the record's constructor along with the values.
 */
package unnamed

object IdentityStoreSerializer : j42 {
    private val descriptor: yb5 =
        PluginDescriptorBuilder("com.garmetix.core.co.friends.IdentityStore.Stored", this, 2).apply {
            j("key", false)
            j("name", true)
        }

    override fun a(encoder: wq5, value: Any?) {
        val item = value as StoredItem
        val descriptor = descriptor
        val composite = encoder.a(descriptor)
        composite.u(descriptor, 0, item.key)
        // The name is only written when it differs from its default.
        if (composite.w(descriptor) || item.name != "") {
            composite.u(descriptor, 1, item.name)
        }
        composite.v(descriptor)
    }

    override fun b(decoder: c51): Any? {
        val descriptor = descriptor
        val composite = decoder.s(descriptor)
        var key: String? = null
        var name: String? = null
        // Bit 1 means the key was read and bit 2 means the name was; a stream holding only the key
        // gives a mask of 1.
        var bitmask = 0
        var loop = true
        while (loop) {
            val idx = composite.f(descriptor)
            if (idx == -1) {
                loop = false
                continue
            }
            when (idx) {
                0 -> {
                    key = composite.j(descriptor, idx)
                    bitmask = bitmask or 1
                }
                1 -> {
                    name = composite.j(descriptor, idx)
                    bitmask = bitmask or 2
                }
                else -> {
                    // Any index other than 0 or 1 goes to the unknown-field thrower, and null is
                    // returned after that call.
                    ErrorThrowers.throwUnknownField(idx)
                    return null
                }
            }
        }
        composite.m(descriptor)
        return StoredItem(bitmask, key, name)
    }

    override fun c(): Array<ds2> {
        // One string serializer per element, in the same order as the descriptor.
        return arrayOf(StringSerializer2, StringSerializer2)
    }

    override fun d(): yb5 = descriptor
}
