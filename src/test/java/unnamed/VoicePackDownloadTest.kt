package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.playback.models.ModelDownloadWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class VoicePackDownloadTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val files = mutableMapOf<String, ByteArray>()
    private val server = loopbackFiles(files)

    @After
    fun stop() = server.stop(0)

    private fun serve() {
        ShadowStatFs.registerStats(context.filesDir, 100_000, 50_000, 50_000)
        val base = "http://127.0.0.1:${server.address.port}"
        context.getSharedPreferences("dyla_models", Context.MODE_PRIVATE).edit().putString("catalog_url", "$base/models").commit()
        val store = ModelDownloader2(context)
        val factory = object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, params: WorkerParameters): ListenableWorker =
                ModelDownloadWorker(c, params, store)
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build())
    }

    private fun runDownload(voice: String): WorkInfo {
        val store = ModelDownloader2(context)
        VoiceDownloadManager(context, store).downloadVoicePacks(voice)
        val name = UniqueNames.fromList(VoiceDownloadManager.voicePacksFor(voice) as List<String>)
        val wm = WorkManager.getInstance(context)
        val id = wm.getWorkInfosForUniqueWork(name).get().single().id
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        repeat(2400) {
            val info = wm.getWorkInfoById(id).get()!!
            if (info.state.isFinished) return info
            Thread.sleep(25)
        }
        error("download did not finish")
    }

    @Test
    fun packsComeFromTheCatalogAndAWrongSizeFails() {
        val model = ByteArray(3000) { it.toByte() }
        files["/models/manifest.json"] = """{"version":1,"baseUrl":"http://127.0.0.1:PORT/packs","packs":{
            "kokoro82":{"title":"Kokoro 82M","bytes":3005,"files":["model.onnx","styles/a.bin"]},
            "piper-espeak":{"title":"espeak","bytes":99,"files":["data.bin"]},
            "piper-amy-low":{"title":"Amy","bytes":5,"files":["amy.onnx"]}}}""".toByteArray()
        files["/packs/kokoro82/model.onnx"] = model
        files["/packs/kokoro82/styles/a.bin"] = ByteArray(5)
        files["/packs/piper-espeak/data.bin"] = ByteArray(10)
        files["/packs/piper-amy-low/amy.onnx"] = ByteArray(5)
        serve()
        files["/models/manifest.json"] = String(files["/models/manifest.json"]!!).replace("PORT", "${server.address.port}").toByteArray()

        assertEquals("dyla:koko-7m", VoiceDownloadManager(context, ModelDownloader2(context)).resolveVoiceOrDefault("dyla:kokoro-82m"))
        runDownload("dyla:kokoro-82m").let { assertEquals(it.outputData.toString(), WorkInfo.State.SUCCEEDED, it.state) }
        val store = ModelDownloader2(context)
        assertTrue(store.hasPack("kokoro82"))
        assertEquals(model.toList(), store.packDir("kokoro82").resolve("model.onnx").readBytes().toList())
        assertEquals("dyla:kokoro-82m", VoiceDownloadManager(context, store).resolveVoiceOrDefault("dyla:kokoro-82m"))

        // The catalog says 99 bytes for espeak but the server has 10: the work fails and keeps nothing.
        val failed = runDownload("dyla:piper-amy")
        assertEquals(WorkInfo.State.FAILED, failed.state)
        assertEquals("piper-espeak is 10 bytes, the catalog says 99", failed.outputData.getString("error"))
        assertFalse(store.hasPack("piper-espeak"))
    }
}
