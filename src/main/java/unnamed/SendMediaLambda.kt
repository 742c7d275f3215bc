package unnamed

/**
 * Sends [media] over [link] from its cached file. Returns false if the cached file is missing or the
 * send failed.
 */
internal suspend fun SendMediaLambda(mediaStore: MediaUploadCache, media: MediaRef, link: MessageLink): Boolean {
    val file = mediaStore.cachedFileFor(media)
    if (!file.isFile) return false
    // runCatching catches every Throwable, cancellation included, so any failure is logged and
    // returns false.
    val result = runCatching {
        link.sendFile("m:${media.id}", file.length(), file, ProgressReporter(mediaStore, media))
    }
    result.onFailure { DebugLog.log('W', "couldn't send a ${media.kind} on the link", it) }
    return result.isSuccess
}
