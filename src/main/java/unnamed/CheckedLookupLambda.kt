package unnamed

/**
 * Resolves [request] again and returns the MIME type of the result when it has
 * the same URL and itag as [format]; any failure or mismatch gives null.
 */
suspend fun checkedLookup(player: YouTubeAudioPlayer, request: String, format: FormatInfo): String? {
    val offset = runCatching { player.sourceFactory.resolveStream(request, format.url, true) }.getOrNull()
    // Both the URL and the itag must match; a different stream gives null rather than a wrong MIME
    // type.
    val matching = offset?.takeIf { it.url == format.url && it.itag == format.itag } ?: return null
    return matching.mimeType
}
