package unnamed

import com.garmetix.engine.NativeAudioEngine

/** The Auto-DJ's hold on the shared audio engine: its output rate, and a start at app launch. */
class PlaybackEngine(@JvmField val nativeEngine: NativeAudioEngine) {
    /** The engine's output sample rate; 48 kHz while the engine reports none. */
    fun outputRate(): Int = nativeEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000

    /** Creates the native engine and starts its output, so the first track plays without delay. */
    fun warmUp() {
        nativeEngine.ensureHandle()
        nativeEngine.start()
    }
}
