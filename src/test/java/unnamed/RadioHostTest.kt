package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import java.util.Locale
import org.robolectric.shadows.ShadowTextToSpeech
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.engine.NativeAudioEngine
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FloatAudioTrackShadow::class])
class RadioHostTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun workManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    private fun pack(name: String, vararg files: Pair<String, String>) {
        val dir = ModelDownloader2(context).packDir(name).apply { mkdirs() }
        for ((file, text) in files) File(dir, file).writeText(text)
        File(dir, ".complete").createNewFile()
    }

    /** Runs the main looper with the clock moving until [done], for at most 30 s of clock time. */
    private fun runUntil(state: () -> Any? = { null }, done: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            Thread.sleep(2)
        }
        throw AssertionError("timed out: ${state()}")
    }

    /** A host set to speak with Piper Amy, prepared as the radio switch does. */
    private fun preparedHost(): OfflineRadioHost {
        pack("piper-espeak")
        pack("piper-amy-low", "model.onnx" to "vits", "tokens.txt" to "h 20\ne 11\nl 23\no 27\nt 30\nr 31\n  3\n")
        context.getSharedPreferences("offline-radio-v1", Context.MODE_PRIVATE).edit()
            .putString("style", "Lively").putString("engine", "dyla:piper-amy").putString("news_engine", "dyla:piper-amy").commit()
        val host = OfflineRadioHost(
            context, NativeAudioEngine(), KokoroEngine(context), VoiceSynthesizer(context),
            VoiceDownloadManager(context, ModelDownloader2(context)),
        )
        // Speaking before the host is on does nothing.
        host.startSession("Too early", true)
        assertNull(host.currentSession)
        host.runOnMainThread(RadioActionRunner(host, 1))
        runUntil({ host.stateFlow.value }) { host.stateFlow.value.active && !host.stateFlow.value.busy }
        assertEquals("Piper Amy · low ready · offline VITS", host.stateFlow.value.status)
        return host
    }

    @Test
    fun hostSpeaksWithPiperOverDuckedMusicAndStops() {
        val host = preparedHost()
        host.startSession("Hello there", true)
        runUntil { host.stateFlow.value.live }
        assertEquals("Dyla DJ on air", host.stateFlow.value.status)
        assertEquals(0.3f, host.volume)
        runUntil { host.currentSession == null && host.volume == 1f }
        assertFalse(host.stateFlow.value.live)

        host.stopNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(host.stateFlow.value.active)
        host.startSession("Not now", true)
        assertNull(host.currentSession)
    }

    @Test
    fun breakFromThePluginIsSpokenWithMusicFadedOutThenFinished() = runBlocking {
        File(folder.root, "breaks").writeText("b1\tAnna\tHello there. Back to the music\nb2\tBen\tThe news\n")
        val server = LocalCatalogServer(folder.root).start()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            context.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE).edit()
                .putString("server", server.baseUrl).commit()
            ExamplePluginFiles.placeInstalled(context)
            val breaks = BreakRepository(PluginManager(context, emptySet()))
            val host = preparedHost()
            val coordinator = RadioBreakCoordinator(host, BreakProviders(breaks), scope)
            // No track has played yet, so no break is due.
            coordinator.attemptBreak()
            assertNull(host.currentSession)

            coordinator.tracker.count = 1
            // As while music plays.
            host.playbackClock.playbackAllowed = true
            scope.launch { coordinator.attemptBreak() }
            // Music fades out fully while the hosts speak, and comes back once they are done.
            var lowest = 1f
            var lines: List<SpokenLine> = emptyList()
            var title: String? = null
            runUntil({ listOf(host.stateFlow.value, host.volume, lowest, coordinator.breakPending) }) {
                if (host.stateFlow.value.live) lowest = minOf(lowest, host.volume)
                host.currentSession?.let { lines = it.lines }
                host.transcriptFlow.value.title?.let { title = it }
                !coordinator.breakPending && lowest == 0f && host.volume == 1f
            }
            assertEquals("Hello there. Back to the music", lines.joinToString(" ") { it.text })
            assertEquals("Example", title)
            assertEquals("The news", breaks.loadBreak()!!.text)
        } finally {
            scope.cancel()
            server.stop()
        }
    }

    @Test
    fun anInstalledAndroidVoiceSpeaksWhenNoOfflineVoiceIsReady() {
        val packages = shadowOf(context.packageManager)
        val service = ComponentName("com.example.tts", "com.example.tts.Speech")
        packages.addServiceIfNotPresent(service).exported = true
        packages.addIntentFilterForService(service, IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE))
        ShadowTextToSpeech.addVoice(Voice("en-us-x-one", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        context.getSharedPreferences("offline-radio-v1", Context.MODE_PRIVATE).edit().putString("style", "Lively").commit()
        val host = OfflineRadioHost(context, NativeAudioEngine(), KokoroEngine(context), VoiceSynthesizer(context), null)
        host.runOnMainThread(RadioActionRunner(host, 1))
        runUntil({ host.stateFlow.value }) { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        runUntil({ host.stateFlow.value }) { host.stateFlow.value.active }
        assertEquals("com.example.tts.Speech ready · offline backup", host.stateFlow.value.status)

        host.startSession("Hello there", true)
        runUntil({ host.stateFlow.value }) { host.stateFlow.value.live }
        assertEquals("Hello there", shadowOf(tts).lastSpokenText)
        assertEquals(0.3f, host.volume)
        // The Android voice reports no end of the session: it ends at its timeout.
        runUntil({ host.stateFlow.value to host.volume }) { !host.stateFlow.value.live && host.volume == 1f }
    }
}
