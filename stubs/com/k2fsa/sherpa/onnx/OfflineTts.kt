// Stands for sherpa-onnx's offline TTS (com.k2fsa.sherpa.onnx, VITS/Piper voices), which no registry
// serves. A plain stand-in with the members the app calls: the engine opens the model and reads
// the voice's tokens file ("<symbol> <id>" per line); generate() turns each known symbol of the
// text into a short tone (pitch from its id) at 22.05 kHz, so the Piper path runs.
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager
import java.io.File
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class OfflineTtsVitsModelConfig(
    var model: String = "",
    var lexicon: String = "",
    var tokens: String = "",
    var dataDir: String = "",
    var dictDir: String = "",
)

class OfflineTtsModelConfig(
    var vits: OfflineTtsVitsModelConfig = OfflineTtsVitsModelConfig(),
    var numThreads: Int = 1,
    var debug: Boolean = false,
    var provider: String = "cpu",
)

class OfflineTtsConfig(
    var model: OfflineTtsModelConfig = OfflineTtsModelConfig(),
    var maxNumSentences: Int = 1,
    var silenceScale: Float = 0.2f,
)

class GeneratedAudio(val samples: FloatArray, val sampleRate: Int)

class OfflineTts(assetManager: AssetManager? = null, config: OfflineTtsConfig) {
    private val ids: Map<Char, Int>

    init {
        val vits = config.model.vits
        require(File(vits.model).isFile) { "Cannot open the model ${vits.model}" }
        ids = File(vits.tokens).readLines().mapNotNull { line ->
            val parts = line.split(' ')
            if (parts.size == 2 && parts[0].length == 1) parts[0][0] to (parts[1].toIntOrNull() ?: return@mapNotNull null) else null
        }.toMap()
    }

    fun sampleRate(): Int = 22050

    fun generate(text: String, sid: Int = 0, speed: Float = 1f): GeneratedAudio {
        val step = (sampleRate() * 0.06f / speed).toInt()
        val out = ArrayList<Float>()
        for (ch in text.lowercase()) {
            val id = ids[ch] ?: continue
            val freq = 100.0 + id * 9.0 + sid * 30.0
            for (i in 0 until step) {
                val envelope = 0.5 - 0.5 * cos(2 * PI * i / step)
                out += if (ch == ' ') 0f else (0.3 * envelope * sin(2 * PI * freq * i / sampleRate())).toFloat()
            }
        }
        return GeneratedAudio(out.toFloatArray(), sampleRate())
    }

    fun release() {}
}
