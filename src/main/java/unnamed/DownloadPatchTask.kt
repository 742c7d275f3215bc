/*
 * Produces a verified file in the target directory in one of three ways: it reuses an existing
 * match, tries a patch against a base file, or downloads the whole file. The patch path downloads
 * into a .patch file, applies it into a .part file and renames that onto the target. Any failure
 * there other than cancellation cleans up and falls through to the full download.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import unnamed.Release as LockHolder
import unnamed.UpdateFiles as WorkUtils

internal suspend fun downloadPatch(
    targetDir: File,
    fileSpec: LockHolder,
    basePatchFile: File?,
    downloader: ModelDownloader,
    progressCallback: (Float) -> Unit,
    fromVersion: Long,
): File {
    targetDir.mkdirs()
    val file = File(targetDir, WorkUtils.tempApkName(fileSpec))
    // An existing file is kept only if both its size and its SHA-256 match the spec.
    if (file.exists() && file.length() == fileSpec.size && WorkUtils.computeSha256(file) == fileSpec.sha256) {
        return file
    }
    file.delete()
    // Keep only the target's own partial and patch files; everything else in the directory is removed.
    val wholeApkArtifacts = setOf(
        "${file.name}.part",
        "${file.name}.patch",
        "${file.name}.patch.part",
    )
    targetDir.listFiles()?.forEach { entry ->
        if (entry.name != file.name && entry.name !in wholeApkArtifacts) {
            entry.delete()
        }
    }
    val partFile = File(targetDir, "${file.name}.part")
    // A usable base file allows downloading a small patch instead of the whole file.
    val usableBase = basePatchFile?.takeIf { it.isFile }
    val patch = usableBase?.let { base ->
        fileSpec.patches.firstOrNull {
            // A patch qualifies only if it starts from fromVersion, is 80 bytes to 64 MiB, has a
            // SHA-256 matching the hex pattern and uses HTTPS or a local URL.
            it.fromVersionCode == fromVersion &&
                it.size in 80L..67_108_864L &&
                ModelDownloader.HEX_SHA256_PATTERN.matches(it.sha256) &&
                (it.url.startsWith("https://") ||
                    ModelDownloader.LOCAL_URL_PATTERN.containsMatchIn(it.url))
        }
    }
    if (usableBase != null && patch != null) {
        val patchFile = File(targetDir, "${file.name}.patch")
        try {
            downloader.downloadFile(
                patch.url,
                patch.size,
                patch.sha256,
                patchFile,
                progressCallback,
            )
            UpdatePatcher.applyPatch(
                usableBase,
                patchFile,
                partFile,
                fileSpec.sha256,
                coroutineContext.let { c -> { !c.isActive } },
            )
            patchFile.delete()
            if (partFile.renameTo(file)) {
                progressCallback(1f)
                return file
            }
            // A failed rename throws into the catch below, which leads to the full download.
            throw IOException("Couldn't keep the download")
        } catch (e: Exception) {
            // Cancellation is rethrown so that it doesn't turn into a fallback download.
            if (e is CancellationException) throw e
            downloader.clock.invoke(
                "patch from $fromVersion unusable, downloading in full",
                e,
            )
            patchFile.delete()
            File(targetDir, "${patchFile.name}.part").delete()
            partFile.delete()
        }
    }
    // Fall back to downloading the whole file.
    downloader.downloadFile(
        fileSpec.url,
        fileSpec.size,
        fileSpec.sha256,
        file,
        progressCallback,
    )
    return file
}
