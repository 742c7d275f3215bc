package unnamed

import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

/** The package checks PluginPackageLoader runs on each zip entry and on META-INF/DYLA.MF. */
object PluginPackageChecks {
    fun fail(message: String): Nothing = throw PluginPackageException(message)

    /** Relative, '/'-separated, 1-240 characters, no empty, "." or ".." segment. */
    fun validatePath(path: String) {
        if (path.isEmpty() || path.length > 240) fail("bad path")
        if (path.startsWith("/") || path.contains('\\') || path.contains('\u0000')) fail("unsafe path $path")
        for (segment in path.split('/')) {
            if (segment.isEmpty() || segment == "." || segment == "..") fail("unsafe path $path")
        }
    }

    /** plugin.json, classes*.dex, assets/..., and .so files directly in lib/arm64-v8a/. */
    fun validateFileName(name: String) {
        if (name == "plugin.json" || PluginPackageLoader.dexPattern.matches(name) || name.startsWith("assets/")) return
        if (name.startsWith("lib/arm64-v8a/") && name.count { it == '/' } == 2 && name.endsWith(".so")) return
        fail("files may not live at $name")
    }

    /** "sha256hex  path" lines of the signed manifest, as path to digest. */
    fun parseManifestMap(bytes: ByteArray): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (raw in String(bytes, Charsets.UTF_8).lineSequence().filter { it.isNotBlank() }) {
            val match = PluginPackageLoader.checksumLinePattern.matchEntire(raw) ?: fail("malformed META-INF/DYLA.MF line")
            val path = match.groupValues[2]
            validatePath(path)
            if (map.put(path, match.groupValues[1]) != null) fail("$path listed twice")
        }
        return map
    }

    fun ZipInputStream.readLimitedBytes(limit: Int): ByteArray {
        val output = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (true) {
            val read = read(buf)
            if (read < 0) break
            if (output.size() + read > limit) fail("metadata file too large")
            output.write(buf, 0, read)
        }
        return output.toByteArray()
    }
}
