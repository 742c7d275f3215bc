package unnamed

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The rotation (auto-pan) setting, kept in the "dyla_rotation" DataStore. */
class ControlSettings(private val context: Context) {
    val config: Flow<OutputConfig> = context.rotationStore.data.map {
        OutputConfig(it[ENABLED] ?: false, it[DEPTH] ?: OutputConfig().depth, it[PERIOD] ?: OutputConfig().periodSeconds)
    }

    suspend fun save(config: OutputConfig) {
        context.rotationStore.edit {
            it[ENABLED] = config.enabled
            it[DEPTH] = config.depth
            it[PERIOD] = config.periodSeconds
        }
    }

    private companion object {
        val ENABLED = booleanPreferencesKey("enabled")
        val DEPTH = floatPreferencesKey("depth")
        val PERIOD = floatPreferencesKey("period_seconds")
    }
}

/** Rotation: the sound circles the listener by [depth] (0..1) once every [periodSeconds]. */
data class OutputConfig(val enabled: Boolean = false, val depth: Float = 0.6f, val periodSeconds: Float = 8f)
