package unnamed

    private suspend fun PlaybackProgressTracker.savePosition(
        mediaId: String,
        positionMs: Long,
        durationMs: Long,
    ) {
        // Within the last 30 seconds of a known duration the item counts as
        // completed and its stored position goes back to the start.
        val completed = durationMs > 0L && positionMs >= durationMs - 30_000L

        // Negative positions are stored as 0. Completed items store 0 with the completed flag set.
        podcastRepository.progressDao.saveProgress(
            if (completed) 0L else positionMs.coerceAtLeast(0L),
            System.currentTimeMillis(),
            mediaId,
            completed,
        )
    }
