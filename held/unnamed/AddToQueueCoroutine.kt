package unnamed

/**
 * Sends a request's track to the player, to play now or to the queue. A track that is
 * in the player's list and not yet resolved is first resolved to a YouTube source; when
 * that gives nothing, its id is kept in [AudioFetcher.pendingIds].
 */
internal suspend fun PlaybackCoordinator.addToQueue(request: PlayRequest, linkAudio: AudioFetcher) {
    // Only items already in the player's list are candidates for resolving.
    val isTrack = player.items.value.any { it.id == request.item.id }
    val needsResolve = isTrack && !isResolved(request.item.id)
    val seed =
        if (needsResolve) resolve(request.item.id) else null
    val resolved = if (seed != null) {
        Track(
            id = seed.id,
            title = request.item.title,
            artist = request.item.artist,
            durationMs = seed.details.durationMs ?: request.item.durationMs,
            source = "YouTube",
        )
    } else {
        request.item
    }
    // The id is recorded when seed is null for a listed item that was not yet resolved. An item
    // already resolved is not recorded.
    if (seed == null && needsResolve) linkAudio.pendingIds.add(request.item.id)
    player.dispatch(
        PlaybackCommand(
            if (request.particle) "playnow" else "queue",
            trackId = resolved.id,
            value = resolved,
        )
    )
}
