package unnamed

import android.content.Context
import com.garmetix.playback.models.ModelDownloadWorker
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The model packs on this device (filesDir/models/<pack>, complete when it holds ".complete"), the
 * pack catalog (manifest.json under the URL set in the "dyla_models" preference "catalog_url") and
 * the downloads that fill them.
 */
class ModelDownloader2(val context: Context) {

    fun packDir(name: String): File = File(context.filesDir, "models/$name")

    fun hasPack(name: String): Boolean = File(packDir(name), ".complete").isFile

    fun hasPacks(names: List<String>): Boolean = names.all { hasPack(it) }

    fun isInstalled(name: String): Boolean = hasPack(name)

    fun catalog(): ModelManifest {
        val url = context.getSharedPreferences("dyla_models", Context.MODE_PRIVATE).getString("catalog_url", null)
            ?: throw DownloadFailure("No model catalog is set", false)
        val text = open("$url/manifest.json").use { it.inputStream.bufferedReader().readText() }
        return ModelManifest.json.decodeFromString(ModelManifest.serializer(), text)
    }

    /** Fetches each missing pack's files into a staging folder, then moves it in place. */
    suspend fun downloadBody(
        scope: CoroutineScope,
        missing: List<String>,
        worker: ModelDownloadWorker,
        catalog: ModelManifest,
        bytesDone: AtomicLong,
        need: Long,
        title: String,
    ) {
        val progress = scope.launch { ModelDownloadProgress(bytesDone, worker, need, title).run(this) }
        try {
            for (name in missing) {
                val pack = catalog.findPack(name)
                val staging = File(context.filesDir, "models/.$name.part").apply { deleteRecursively(); mkdirs() }
                var got = 0L
                for (path in pack.files) {
                    if (path.startsWith("/") || path.split('/').any { it == ".." || it.isEmpty() }) {
                        throw DownloadFailure("Unsafe path $path", false)
                    }
                    val target = File(staging, path).apply { parentFile?.mkdirs() }
                    try {
                        open("${catalog.baseUrl}/$name/$path").use { connection ->
                            connection.inputStream.use { input ->
                                target.outputStream().use { out ->
                                    val buffer = ByteArray(64 * 1024)
                                    while (true) {
                                        scope.coroutineContext.ensureActive()
                                        val read = input.read(buffer)
                                        if (read < 0) break
                                        out.write(buffer, 0, read)
                                        got += read
                                        bytesDone.addAndGet(read.toLong())
                                        if (got > pack.bytes) throw DownloadFailure("$name is bigger than the catalog says", false)
                                    }
                                }
                            }
                        }
                    } catch (e: IOException) {
                        throw DownloadFailure(e.message ?: "Network error", true)
                    }
                }
                if (got != pack.bytes) throw DownloadFailure("$name is $got bytes, the catalog says ${pack.bytes}", false)
                File(staging, ".complete").createNewFile()
                packDir(name).deleteRecursively()
                if (!staging.renameTo(packDir(name))) throw DownloadFailure("Couldn't keep $name", true)
                state.value++
            }
        } finally {
            progress.cancel()
        }
    }

    /** Counts the packs installed through this store, so watchers check again what is installed. */
    val state = MutableStateFlow(0)

    /** The installed packs, each file named by its path under filesDir/models ("unplugged/vocals.onnx"). */
    fun snapshot(): ModelManifest {
        val root = File(context.filesDir, "models")
        val packs = root.listFiles { dir -> hasPack(dir.name) }.orEmpty().associate { dir ->
            val files = dir.walk().filter { it.isFile && it.name != ".complete" }.toList()
            dir.name to Pack(dir.name, files.sumOf { it.length() }, files.map { it.relativeTo(root).invariantSeparatorsPath })
        }
        return ModelManifest(0, root.toURI().toString(), packs)
    }

    fun fileFor(path: String): File = File(context.filesDir, "models/$path")

    private fun open(url: String): Connection {
        val connection = URL(url).openConnection() as HttpURLConnection
        val code = connection.responseCode
        if (code != 200) {
            connection.disconnect()
            throw DownloadFailure("$url answered $code", code >= 500)
        }
        return Connection(connection)
    }

    private class Connection(val http: HttpURLConnection) : AutoCloseable {
        val inputStream get() = http.inputStream
        override fun close() = http.disconnect()
    }
}
