/*
 * Serializable record of an installed plugin: its manifest, enabled flag, install time and
 * recorded strike times.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Installed(
    val manifest: PluginManifest,
    val enabled: Boolean = true,
    val installedAtMs: Long = 0L,
    val strikesMs: List<Long> = emptyList(),
    /** Why it is disabled. */
    val disabledReason: String? = null,
)
