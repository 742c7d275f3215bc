package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PiperVoiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun pack(name: String, vararg files: Pair<String, String>) {
        val dir = ModelDownloader2(context).packDir(name).apply { mkdirs() }
        for ((file, text) in files) File(dir, file).writeText(text)
        File(dir, ".complete").createNewFile()
    }

    @Test
    fun downloadedPiperVoiceSpeaksAndTheDuoNeedsItsExtraVoices() {
        pack("piper-espeak")
        pack("piper-amy-low", "model.onnx" to "vits", "tokens.txt" to "h 20\ne 11\nl 23\no 27\n  3\n")
        val synth = VoiceSynthesizer(context)
        synth.prepareModels(CodecEntry.findByName("dyla:piper-amy")!!)
        assertEquals(22050, synth.sampleRate)
        val samples = synth.generateSamples(synth.generation.get(), "hello", 0, 1f)
        assertEquals(5 * 1323, samples.size)
        assertTrue(samples.any { Math.abs(it) > 0.1f })

        // Speech asked for before a stop is dropped.
        val token = synth.generation.get()
        synth.stopPlayback()
        assertNull(synth.generateSamples(token, "hello", 0, 1f))

        val duo = runCatching { synth.prepareModels(CodecEntry.findByName("dyla:piper-duo")!!) }.exceptionOrNull()
        assertEquals("Ryan voice missing", (duo as PiperException).reason)
    }
}
