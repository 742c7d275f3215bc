/*
 * Decodes a model manifest from JSON text and accepts it only if its base URL is HTTPS and every
 * file entry passes the checks below; any rejection logs an error and returns null.
 */
package unnamed

import kotlin.text.Regex

class ModelFetcher {

    fun serializer(): KSerializer<ModelManifest> = ModelManifestSerializer
    fun fetch(jsonText: String): ModelManifest? {
        val manifest = ModelManifest.json.decodeFromString<ModelManifest>(serializer(), jsonText)

        if (!manifest.baseUrl.startsWith("https://")) {
            Logger2.error("Models are only fetched over HTTPS")

            return null
        }

        // The files of all models are checked as one list, and the first bad entry rejects the
        // whole manifest.
        for (e in manifest.models.values.flatMapTo(mutableListOf()) { it.files }) { val (relPath, size, sha256) = e
            if (size < 0 || !sha256.matches(Regex("[0-9a-f]{64}"))) {
                Logger3.error("Bad entry $relPath")

                return null
            }
            if (
                relPath.startsWith("/") ||
                relPath.split('/').any { it == ".." || it.isEmpty() }
            ) {
                Logger3.error("Unsafe path $relPath")

                return null
            }
        }
        return manifest
    }
}
