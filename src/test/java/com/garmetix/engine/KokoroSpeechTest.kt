package com.garmetix.engine

import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

// Runs on the plain JVM, where System.loadLibrary finds the stand-in libdyla_kokoro in target/native.
class KokoroSpeechTest {
    @Test
    fun phonemeTokensBecomeSpeechAndAClosedSessionRefuses() {
        val model = File.createTempFile("kokoro", ".onnx").apply { writeBytes(ByteArray(16)); deleteOnExit() }
        val session = SpeechRuntime.create(model.path)
        val tokens = longArrayOf(0, 50, 83, 156, 0)
        val pcm = session.synthesize(tokens, FloatArray(256) { 0.1f }, 1f)
        assertTrue(pcm.size > 24000 * tokens.size / 20)
        assertTrue(pcm.any { Math.abs(it) > 0.05f })
        // Faster speech is shorter.
        assertTrue(session.synthesize(tokens, FloatArray(256), 2f).size < pcm.size)
        session.close()
        session.close()
        try {
            session.synthesize(tokens, FloatArray(256), 1f); fail()
        } catch (e: IllegalStateException) {
            assertEquals("Kokoro is closed", e.message)
        }
        try {
            SpeechRuntime.create(File(model.parentFile, "missing.onnx").path); fail()
        } catch (e: IOException) {
        }
    }
}
