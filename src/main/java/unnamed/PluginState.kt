package unnamed

import kotlinx.serialization.Serializable

/** Stored plugin entries together with the host's last update time in milliseconds. */
@Serializable
data class PluginState(
    val plugins: Map<String, StorePluginEntry> = emptyMap(),
    val hostUpdatedAtMs: Long = 0,
)
