package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** Stored plugin entries together with the host's last update time in milliseconds. */
@Serializable(with = PluginStateSerializer::class)
data class PluginState(
    val plugins: Map<String, StorePluginEntry> = emptyMap(),
    val hostUpdatedAtMs: Long = 0,
) {
    /** Built by the serializer: bit 0 of [decoded] says plugins was read. */
    constructor(decoded: Int, plugins: Map<String, StorePluginEntry>?, hostUpdatedAtMs: Long) :
        this(if (decoded and 0x1 != 0) plugins!! else emptyMap(), hostUpdatedAtMs)

    companion object {
        val childSerializers: Array<Lazy<KSerializer<*>>> =
            arrayOf(lazy { MapSerializer(String.serializer(), StorePluginEntry.serializer()) })
    }
}
