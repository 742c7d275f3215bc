/*
 * Prepares an on-device voice model and hands it back as a KokoroVoiceModel. It looks up fixed
 * asset paths, sizes and SHA-256 digests for the chosen setting and makes sure a verified ONNX
 * model file exists in the no-backup folder. When the file is missing or wrong, it copies the
 * model from bundled assets, except for Quality82M. It then loads and checks the style tables. A
 * small stamp file stores size and modification time, so later calls can skip rehashing a large
 * model.
 */
package unnamed

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

internal object OfflineVoiceStore {
    /**
     * Synchronized on the object so two callers never write the same AtomicFile at once.
     */
    @Synchronized
    fun ensureModel(context: Context, settings: KokoroSettings): KokoroVoiceModel {
        val spec = modelSpec(settings)
        val dir = File(context.noBackupFilesDir, spec.folder)
        if (!dir.isDirectory && !dir.mkdirs()) throw IllegalStateException("Could not prepare the offline voice folder")
        // The file is named after its expected digest, so a changed digest leads to a fresh file
        // rather than overwriting a checked one.
        val modelFile = AtomicFile(File(dir, "${spec.modelSha}.onnx"))
        // The stamp records size and modification time of a model whose hash was already checked.
        val stamp = File(dir, "${spec.modelSha}.verified")
        // Ready needs the exact byte size plus either a matching stamp or a fresh hash match. Any
        // exception, such as a missing file, counts as not ready. A stamp that cannot be written
        // is ignored.
        val modelReady = runCatching {
            val modelPath = modelFile.baseFile
            modelPath.length() == spec.modelBytes && (runCatching { stamp.isFile && stamp.readText() == "${modelPath.length()}:${modelPath.lastModified()}" }.getOrDefault(false) ||
                modelFile.openRead().use { sha256(it) == spec.modelSha }.also { ok ->
                    if (ok) runCatching { stamp.writeText("${modelPath.length()}:${modelPath.lastModified()}") }
                })
        }.getOrDefault(false)
        // The Quality82M model is never copied from assets; it must already be in the folder,
        // otherwise VoiceLoadException with code 3 is thrown.
        if (!modelReady && settings == KokoroSettings.Quality82M) {
            throw VoiceLoadException(3.toByte())
        }
        if (!modelReady) {
            // AtomicFile writes to a side file and replaces the base file only on finishWrite, so
            // a failed copy leaves the existing file in place.
            val out = modelFile.startWrite()
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                var total = 0L
                context.assets.open(spec.modelAsset).use { input ->
                    val buffer = ByteArray(65536)
                    while (true) {
                        val size = input.read(buffer)
                        if (size < 0) break
                        total += size
                        // Stops as soon as the asset grows past the expected size instead of
                        // writing all of it.
                        if (total > spec.modelBytes) throw IllegalStateException("Unexpected offline voice size")
                        digest.update(buffer, 0, size)
                        out.write(buffer, 0, size)
                    }
                }
                if (total != spec.modelBytes || digest.digest().toHex() != spec.modelSha) {
                    throw IllegalStateException("Offline voice integrity check failed")
                }
                modelFile.finishWrite(out)
                // Re-reads the committed file so the check covers what actually reached storage,
                // not just the stream that was copied.
                val saved = modelFile.openRead().use { input ->
                    modelFile.baseFile.length() == spec.modelBytes && sha256(input) == spec.modelSha
                }
                if (!saved) throw IllegalStateException("Offline voice could not be saved")
                runCatching { stamp.writeText("${modelFile.baseFile.length()}:${modelFile.baseFile.lastModified()}") }
            } catch (e: Throwable) {
                modelFile.failWrite(out)
                throw e
            }
        }
        val styles: FloatArray
        val michael: FloatArray?
        if (settings == KokoroSettings.Quality82M) {
            val styleFile = File(dir, "styles.bin")
            val michaelFile = File(dir, "styles-michael.bin")
            // Both Quality82M style tables must already sit next to the model; if either is
            // absent, the same code-3 error as a missing model is thrown.
            if (!styleFile.isFile || !michaelFile.isFile) {
                throw VoiceLoadException(3.toByte())
            }
            styles = loadStyles(spec.styleSha, styleFile.readBytes())
            michael = loadStyles("1d1f21dd8da39c30705cd4c75d039d265e9bc4a2a93ed09bc9e1b1225eb95ba1", michaelFile.readBytes())
        } else {
            styles = loadStyles(spec.styleSha, context.assets.open(spec.styleAsset).use { it.readBytes() })
            michael = null
        }
        // michael stays null for Standard7M, which has only one style table.
        return KokoroVoiceModel(modelFile.baseFile.absolutePath, settings, EnglishPhonemizer(context), styles, michael)
    }

    private fun modelSpec(settings: KokoroSettings): AssetSet = when (settings) {
        KokoroSettings.Standard7M -> AssetSet(
            "kokoro-7m-v1",
            "kokoro/model.onnx",
            "34bd3b286674b9a0d1857505ca7f819d947a181446484eaed9c100d34d690d27",
            30539798L,
            "kokoro/styles.bin",
            "129d447a7c9bdce1d5b6cb5ecb789bbfd9f427b7775131a97dfa5638583b3b92"
        )
        KokoroSettings.Quality82M -> AssetSet(
            "kokoro-82m-q8-v1",
            "kokoro82/model-q8.onnx",
            "fbae9257e1e05ffc727e951ef9b9c98418e6d79f1c9b6b13bd59f5c9028a1478",
            92361116L,
            "kokoro82/styles.bin",
            "d583ccff3cdca2f7fae535cb998ac07e9fcb90f09737b9a41fa2734ec44a8f0b"
        )
    }

    /**
     * Accepts only exactly 522_240 bytes, which is 510 × 256 four-byte floats, with the expected
     * digest. The bytes are decoded little-endian, and any NaN or infinite value rejects the whole
     * table.
     */
    private fun loadStyles(expectedSha: String, bytes: ByteArray): FloatArray {
        if (bytes.size != 522_240 || MessageDigest.getInstance("SHA-256").digest(bytes).toHex() != expectedSha) {
            throw IllegalStateException("Offline voice style integrity check failed")
        }
        return FloatArray(510 * 256).also { values ->
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(values)
            for (value in values) if (!value.isFinite()) {
                throw IllegalStateException("Invalid offline voice style")
            }
        }
    }

    /**
     * Reads the stream to its end in 64 KiB chunks; closing it is left to the caller's use block.
     */
    private fun sha256(input: FileInputStream): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(65536)
        while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            digest.update(buffer, 0, count)
        }
        return digest.digest().toHex()
    }

    /**
     * Each byte becomes exactly two lowercase hex digits, so the byte -1 gives "ff", matching the
     * stored digest strings.
     */
    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

}
