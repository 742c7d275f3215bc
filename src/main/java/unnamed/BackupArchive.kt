package unnamed

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import unnamed.BackupManifest as Manifest2
import unnamed.BackupErrors as Logger2

object BackupArchive {
    val json = Json { ignoreUnknownKeys = true }

    /**
     * Zips the files under [sourceDir] into [target] after a manifest entry,
     * storing each file's modification time.
     */
    fun writeBackup(sourceDir: File, manifest: Manifest2, target: File) {
        target.parentFile?.mkdirs()
        ZipOutputStream(target.outputStream().buffered()).use { zip ->
            zip.putNextEntry(ZipEntry(MANIFEST_ENTRY))
            zip.write(json.encodeToString(Manifest2.serializer(), manifest).toByteArray(Charsets.UTF_8))
            zip.closeEntry()
            // Sorting by slash-separated path gives the same entry order however the file system
            // lists the directory.
            sourceDir.walkTopDown()
                .filter { it.isFile }
                .sortedWith(compareBy { it.invariantSeparatorsPath })
                .forEach { file ->
                    val entry = ZipEntry(file.relativeTo(sourceDir).invariantSeparatorsPath)
                    entry.time = file.lastModified()
                    zip.putNextEntry(entry)
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
        }
    }

    /**
     * Unpacks [archive] into [targetDir] and returns its manifest, or null when the file
     * is not a Dyla backup or was made by a newer version of the app. Entries are confined
     * to [targetDir] so a hostile archive cannot escape it (zip-slip).
     */
    fun readBackup(archive: File, targetDir: File): Manifest2? {
        targetDir.mkdirs()
        // The canonical root has links and ".." resolved, so entry paths can be compared with it
        // as plain strings.
        val root = targetDir.canonicalFile
        var manifest: Manifest2? = null
        var entries = 0
        var bytes = 0L
        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            // Copies the current entry into sink, the manifest as well as the files.
            fun copyEntry(sink: OutputStream) {
                val buffer = ByteArray(65536)
                while (true) {
                    val read = zip.read(buffer)
                    if (read < 0) break
                    // The total runs across all entries, so the limit is on the whole unpacked
                    // size (512 × 1024 × 1024 bytes).
                    bytes += read
                    // 512 MB
                    if (bytes > 536870912L) {
                        throw IOException("Backup unpacks to more than 512 MB")
                    }
                    sink.write(buffer, 0, read)
                }
            }
            while (true) {
                val entry = zip.nextEntry ?: break
                // Cap the entry count as well as the unpacked size.
                entries++
                if (entries > 20000) {
                    throw IOException("Backup has too many files")
                }
                if (entry.isDirectory) continue
                if (entry.name == MANIFEST_ENTRY) {
                    // If the archive holds more than one manifest entry, the last one read is
                    // kept.
                    val text = ByteArrayOutputStream()
                    copyEntry(text)
                    manifest = json.decodeFromString(Manifest2.serializer(), text.toByteArray().decodeToString())
                    continue
                }
                val out = File(root, entry.name).canonicalFile
                // Adding the separator rejects a sibling such as "root2" that merely shares the
                // prefix, and an entry that resolves to the root itself.
                if (!out.path.startsWith(root.path + File.separator)) {
                    throw IOException("Backup entry outside its folder: ${entry.name}")
                }
                out.parentFile?.mkdirs()
                out.outputStream().use { sink -> copyEntry(sink) }
            }
        }
        // Files already unpacked stay in targetDir even when null is returned.
        val found = manifest
        if (found == null) {
            Logger2.log("Not a Dyla backup (no manifest)")
            return null
        }
        if (found.app != "Dyla") {
            Logger2.log("Not a Dyla backup")
            return null
        }
        // Manifests of version 1 or lower are accepted.
        if (found.version > 1) {
            Logger2.log("This backup was made by a newer Dyla: update Dyla to restore it")
            return null
        }
        return found
    }

    private const val MANIFEST_ENTRY = "manifest.json"
}
