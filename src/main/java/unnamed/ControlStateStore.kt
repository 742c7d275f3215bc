package unnamed

import com.garmetix.engine.NativeAudioEngine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The rotation setting as it stands, applied to the engine whenever it changes. */
class ControlStateStore(
    @JvmField val engine: NativeAudioEngine,
    private val settings: ControlSettings,
    private val scope: CoroutineScope,
    private val io: CoroutineDispatcher,
) {
    val state: StateFlow<OutputConfig> = settings.config.stateIn(scope, SharingStarted.Eagerly, OutputConfig())

    init {
        scope.launch { state.collect { apply(it) } }
    }

    /** Sets the engine's rotation to [config]; disabled is a depth of 0. */
    fun apply(config: OutputConfig) {
        engine.setRotation(if (config.enabled) config.depth else 0f, config.periodSeconds)
    }

    fun setRotation(config: OutputConfig) {
        scope.launch(io) { settings.save(config) }
    }
}
