package unnamed

import com.garmetix.plugin.api.RadioBreakSource
import com.garmetix.plugin.api.SettingsSchema

/** Reads a plugin's settings from its schema (kind 0) or its preferred number of tracks
 *  between radio breaks (any other kind). */
internal class ConfigReadLambda(
    private val kind: Int,
    private val target: Any
) {
    suspend fun invoke(): Any? {
        return when (kind) {
            // Each cast throws ClassCastException when target lacks the interface for the kind.
            0 -> (target as SettingsSchema).settings()
            else -> (target as RadioBreakSource).preferredTracksBetweenBreaks
        }
    }
}
