/*
 * Unpacks a zip plugin package into a destination directory, hashing each written file with
 * SHA-256, and keeps the manifest and signature entries in memory. After extraction, the manifest
 * must verify under a public key, and its name-to-digest list must match the written files
 * exactly. plugin.json, dex code and arm64-v8a libraries are then checked. Any failure deletes the
 * destination and surfaces as PluginPackageException.
 */
package unnamed

import java.io.File
import unnamed.PluginPackageChecks.fail
import unnamed.PluginPackageChecks.parseManifestMap
import unnamed.PluginPackageChecks.readLimitedBytes
import unnamed.PluginPackageChecks.validateFileName
import unnamed.PluginPackageChecks.validatePath
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.util.Base64
import java.util.zip.ZipInputStream
import kotlin.io.deleteRecursively
import kotlin.io.readText

/**
 * Extracts a plugin package into its own directory. A package whose contents don't match
 * the list signed by a review key is refused.
 */
class PluginPackageLoader(
    @JvmField val publicKeys: List<PublicKey>,
) {

    /**
     * Returns whether [signature], a Base64-encoded SHA256withECDSA signature, verifies
     * [data] under any of [publicKeys].
     */
    fun verifySignature(data: ByteArray, signature: ByteArray): Boolean {
        // The signature arrives as ASCII Base64 text, so surrounding whitespace is trimmed, and
        // undecodable text yields false rather than an exception.
        val detached = runCatching { Base64.getDecoder().decode(signature.toString(Charsets.US_ASCII).trim()) }
            .getOrNull() ?: return false
        return publicKeys.any { key ->
            runCatching {
                // Each key gets a fresh Signature, and any exception from a key, such as one of
                // the wrong type, counts as a non-match.
                Signature.getInstance("SHA256withECDSA").run {
                    initVerify(key)
                    update(data)
                    verify(detached)
                }
            }.getOrDefault(false)
        }
    }

    /**
     * Extracts the package into [destination], which must be empty, and returns its manifest. If the package is refused, [destination] is deleted.
     */
    fun extract(file: File, destination: File): PluginManifest {
        // list() gives null for a non-directory, so only a directory that already has entries is
        // refused here.
        if (destination.exists() && destination.list()?.isNotEmpty() == true) {
            throw PluginPackageException("destination is not empty")
        }
        destination.mkdirs()

        try {
            val written = HashMap<String, String>()
            var manifestBytes: ByteArray? = null
            var signatureBytes: ByteArray? = null
            var files = 0
            var total = 0L
            ZipInputStream(file.inputStream().buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // The count is taken before the directory check, so directory entries also
                    // count toward the 4096 limit.
                    if (++files > 4096) fail("too many files")
                    if (entry.isDirectory) continue
                    val name = entry.name
                    validatePath(name)
                    // The two META-INF entries never enter written, so their duplicates are caught
                    // by checking whether their bytes were already read.
                    if (name in written || (name == "META-INF/DYLA.MF" && manifestBytes != null) || (name == "META-INF/DYLA.SIG" && signatureBytes != null)) {
                        fail("duplicate entry $name")
                    }

                    if (name == "META-INF/DYLA.MF") {
                        manifestBytes = zip.readLimitedBytes(1048576)
                        continue
                    }
                    if (name == "META-INF/DYLA.SIG") {
                        signatureBytes = zip.readLimitedBytes(4096)
                        continue
                    }

                    validateFileName(name)
                    val target = File(destination, name)
                    target.parentFile?.mkdirs()
                    val digest = MessageDigest.getInstance("SHA-256")
                    var size = 0L
                    target.outputStream().use { output ->
                        val buffer = ByteArray(65536)
                        while (true) {
                            val count = zip.read(buffer)
                            if (count < 0) break
                            size += count
                            total += count
                            // Both limits are checked after counting but before writing: 64 MiB
                            // for one file, 160 MiB for the whole package.
                            if (size > 67108864L) fail("$name is too large")
                            if (total > 167772160L) fail("package expands too far")
                            digest.update(buffer, 0, count)
                            output.write(buffer, 0, count)
                        }
                    }
                    // Each of the 32 digest bytes becomes two lowercase hex digits, giving the
                    // 64-character form checksumLinePattern expects.
                    written[name] = digest.digest().joinToString("") { "%02x".format(it) }
                }
            }

            val signedManifest = manifestBytes ?: fail("unsigned: no META-INF/DYLA.MF")
            val signature = signatureBytes ?: fail("unsigned: no META-INF/DYLA.SIG")
            // Verification runs only after every file has been extracted, so a refusal here is
            // undone by the catch block deleting destination.
            if (!verifySignature(signedManifest, signature)) fail("signature is not from a Dyla review key")

            val signedFiles = parseManifestMap(signedManifest)
            if (signedFiles.keys != written.keys) {
                fail("files do not match the signed list (extra ${written.keys - signedFiles.keys}, missing ${signedFiles.keys - written.keys})")
            }
            signedFiles.forEach { (name, digest) ->
                if (written[name] != digest) fail("$name was altered after signing")
            }

            val metadata = File(destination, "plugin.json")
            if (!metadata.isFile) fail("no plugin.json")
            val manifest = PluginManifest.parse(metadata.readText())
            // The pattern is matched against the full entry path, so classes.dex must sit at the
            // package root.
            if (written.keys.none { it.matches(dexPattern) }) fail("no code (classes.dex)")

            // Every packaged arm64-v8a library must be listed in the manifest, and every
            // listed library must be packaged.
            val packaged = written.keys
                .filter { it.startsWith("lib/arm64-v8a/") }
                .map { it.removePrefix("lib/arm64-v8a/") }
            // Set comparison ignores order and repeats; for example, lib/arm64-v8a/libfoo.so is
            // compared as libfoo.so.
            if (packaged.toSet() != manifest.nativeLibraries.toSet()) {
                fail("native libraries do not match plugin.json nativeLibraries")
            }

            return manifest
        } catch (cause: Exception) {
            destination.deleteRecursively()
            // Package exceptions keep their message; anything else, such as an IOException from
            // the zip, is wrapped as unreadable.
            throw if (cause is PluginPackageException) cause else PluginPackageException("unreadable package: ${cause.message}")
        }
    }

    companion object {
        @JvmField
        val dexPattern = Regex("^classes[0-9]*\\.dex$")

        @JvmField
        val checksumLinePattern = Regex("^([0-9a-f]{64})  (.+)$")
    }
}
