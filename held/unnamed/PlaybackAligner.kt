/*
 * Keeps a follower's local playback in step with a group leader. invoke runs a loop every 500 ms
 * on the caller's scope. It launches helper tasks, links the apply and arm-upcoming steps through
 * Ref holders, and then measures the offset between the engine's source position and the leader's
 * position. Offsets up to 80 ms steer the engine rate in parts per million; larger ones call
 * alignPlayback, which seeks to the leader's position and starts at a computed output frame.
 * tryPlayWhenArrives handles a track that is still being received: it starts a streamed source
 * once enough bytes are present and then hands off to the apply step. The last aligned frame, the
 * drift integral, the sync flag and the applied track id are shared between these pieces through
 * Ref objects.
 */
package unnamed

import android.os.ParcelFileDescriptor
import com.garmetix.engine.NativeAudioEngine
import java.io.RandomAccessFile
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Follows the group leader: keeps the local engine's rate nudged towards the leader's
 * position, restarts aligned when the offset gets too large, and reports the sync state.
 */
class PlaybackAligner(
    val coordinator: PlaybackCoordinator,
    val fetcher: AudioFetcher,
) : suspend (CoroutineScope) -> Unit {

    companion object {

        /**
         * Reads the content hash stored in the current media entry's extras, or null when the
         * entry, metadata or extras are missing. Comparing this hash with track ids is how the
         * code tells whether the local player holds the leader's track.
         */
        @JvmStatic
        fun contentHashOf(coordinator: PlaybackCoordinator): String? =
            coordinator.player.currentMediaEntry()?.metadata?.extras?.getString("dyla.content_hash")

        /**
         * Restarts local playback at the leader's current position once the frame
         * timeline is known, first waiting for enough of a still-arriving file.
         */
        @JvmStatic
        suspend fun alignPlayback(
            timeline: DownloadSession,
            coordinator: PlaybackCoordinator,
            session: PlaybackSession,
            leaderRef: Ref.ObjectRef<LeaderState>,
            alignedFrame: Ref.LongRef,
            drift: CacheEntry2,
            settings: PlayerSettings,
        ) {
            // Give the frame timeline up to two seconds to appear.
            var waitedMs = 0
            // Polls every 50 ms, so at most 40 checks. If the anchor is still missing after that,
            // the method goes on anyway and returns later if frameAt yields no frame.
            while (timeline.anchor == null && waitedMs < 2000) {
                delay(50L)
                waitedMs += 50
            }
            // An arriving file is only waited on when it belongs to the loaded track and has not
            // failed; otherwise the restart goes ahead immediately.
            val arriving = coordinator.arriving
                ?.takeIf { it.trackId == contentHashOf(coordinator) && !it.entry.failed }
            if (arriving != null) {
                // Wait until enough of the still-arriving file is there for the leader's position.
                while (!arriving.entry.failed) {
                    // A file that completes during the wait ends the wait, and the restart goes ahead.
                    if (arriving.entry.complete) break
                    // Without a session time the whole alignment is abandoned, and alignedFrame
                    // and drift are left untouched.
                    val sessionTime = session.toSessionTime(System.nanoTime()) ?: return
                    // Position in ms is the settings position at the audible time, divided by
                    // unitsPerSecond and multiplied by 1000. For example, 441000 units at 44100
                    // units per second gives 10000 ms.
                    val positionMs = settings.positionAt(coordinator.latencyNanos() + sessionTime) /
                        settings.unitsPerSecond * 1000.0
                    if (arriving.entry.receivedBytes >=
                        PlaybackCoordinator.requiredBytes(arriving.entry, arriving.durationMs, positionMs.toLong())
                    ) {
                        break
                    }
                    // Re-checks every 150 ms. A failed file ends the loop through its condition,
                    // and the restart still proceeds.
                    delay(150L)
                }
            }
            // Times are read again after any wait, so the start reflects where the leader is now
            // and not where it was when the wait began.
            val sessionTime = session.toSessionTime(System.nanoTime()) ?: return
            // Adding the output latency targets what will be audible, not what is being written
            // now.
            val audibleTime = coordinator.latencyNanos() + sessionTime
            val localTime = session.toLocalTime(audibleTime)
            // Session time is mapped back to local time and then to an output frame. If either
            // mapping is missing, the method returns without restarting.
            val frame = if (localTime != null) timeline.frameAt(localTime) else null
            // The frame is rounded to the nearest whole frame; for example, 1234.6 becomes 1235.
            val startFrame = if (frame != null) Math.round(frame.toDouble()) else return
            val leaderPositionMs = settings.positionAt(audibleTime) / settings.unitsPerSecond * 1000.0

            val player = coordinator.player
            val mediaRate = settings.rate.toFloat()
            // Volume follows the leader's state and defaults to full volume when no leader state
            // is known.
            val volume = leaderRef.element?.volume ?: 1.0F
            val gaplessLoader = player.gaplessLoader
            val engine = player.engine

            // Nothing is restarted unless a track is ready and the engine runs, but alignedFrame
            // and drift are still reset at the end.
            if (player.trackReady && player.engineStarted) {
                // On the gapless path, the gapless loader loads from the sample offset and starts
                // through GaplessStart, which receives the queue's current entry id and the start
                // frame.
                if (player.canSwapGapless() && gaplessLoader != null) {
                    engine.stopAll()
                    val direct = player.activeDeck()
                    engine.setDeckPlaying(direct, false)
                    // The sample offset is position ms times the sample rate divided by 1000,
                    // clamped at zero. For example, 2500 ms at 48000 Hz gives 120000.
                    val startAt = (leaderPositionMs.coerceAtLeast(0.0) * player.sampleRate() / 1000.0).toLong()
                    player.swapPending = true
                    val nextTrackHere = player.queue.getOrNull(player.queueIndex)?.mediaEntry?.id
                    gaplessLoader.loadAt(startAt, GaplessStart(player, nextTrackHere, startFrame, direct))
                    player.playRequested = true
                    player.paused = false
                    player.publishState()
                } else {
                    // Otherwise any crossfade and pending swap are dropped, both decks are
                    // stopped, and the active deck gets its rate, volume and seek before a
                    // frame-timed start.
                    player.cancelCrossfade()
                    player.clearPendingSwap()
                    // The seek below converts ms to a sample offset with this sample rate, the
                    // same conversion the gapless path uses.
                    val totalLength = player.sampleRate()
                    val direct = player.activeDeck()
                    engine.stopAll()
                    engine.setDeckPlaying(direct, false)
                    // The other deck is stopped too, so only the seeked deck starts.
                    engine.setDeckPlaying(1 - direct, false)
                    engine.setRate(mediaRate, direct)
                    engine.setVolume(volume, direct)
                    engine.seekDeck(direct, (leaderPositionMs.coerceAtLeast(0.0) * totalLength / 1000.0).toLong())
                    // Starting at the computed output frame lines up the audible start with the
                    // leader's position at that frame.
                    engine.startAt(startFrame, DeckStart(direct))
                    player.playRequested = true
                    player.paused = false
                    player.publishState()
                }
            }

            // Storing the start frame makes the follow loop skip measuring until output has moved
            // a tenth of a second of frames past it. Clearing lastNanos makes the next nudge use
            // zero elapsed time, so the integral does not jump.
            alignedFrame.element = startFrame
            drift.lastNanos = 0L
        }

        /**
         * Starts playing a track that is still being received, once enough of it has
         * arrived for the leader's position. Returns false when it could not be started
         * that way.
         */
        @JvmStatic
        suspend fun tryPlayWhenArrives(
            fetcher: AudioFetcher,
            leaderRef: Ref.ObjectRef<LeaderState>,
            session: PlaybackSession,
            coordinator: PlaybackCoordinator,
            scope: CoroutineScope,
            appliedTrackId: Ref.ObjectRef<String>,
            synced: Ref.BooleanRef,
            applyRef: Ref.ObjectRef<suspend (LeaderState) -> Unit>,
            track: Track,
        ): Boolean {
            // Wait up to 30 s for the fetcher to start receiving the track.
            var waitedFor = 0L
            // Polls the fetcher's incoming map every 150 ms, up to 200 checks, and returns false
            // if the track never appears.
            var found: IncomingFile? = null
            while (found == null && waitedFor < 30_000L) {
                found = fetcher.incoming[track.id]
                if (found == null) {
                    delay(150L)
                    waitedFor += 150L
                }
            }
            val incoming = found ?: return false

            // Waits until the received bytes cover the leader's position. It gives up with false
            // when the file fails or completes, when the leader state is gone, or when the leader
            // switches track.
            while (true) {
                if (incoming.failed || incoming.complete) return false
                val leader = leaderRef.element ?: return false
                if (leader.track?.id != track.id) return false
                // A paused leader's position is its stored value. A playing leader's position is
                // extrapolated as stored µs/1000 plus speed times the ms elapsed since its stamp.
                // For example, 60000000 µs at speed 1.0 with 1500 ms elapsed gives 61500 ms.
                val leaderPositionMs = if (!leader.playing) {
                    leader.positionUs / 1000L
                } else {
                    val sessionTime = session.toSessionTime(System.nanoTime()) ?: return false
                    val elapsedMs = (coordinator.latencyNanos() + sessionTime - leader.stampNanos) / 1E06
                    leader.positionUs / 1000L + (leader.speed * elapsedMs).toLong()
                }
                if (incoming.receivedBytes < PlaybackCoordinator.requiredBytes(incoming, track.durationMs, leaderPositionMs)) {
                    delay(150L)
                    continue
                }
                break
            }

            // If the player already holds this track, nothing is reopened and true is returned.
            if (contentHashOf(coordinator) == track.id) return true

            // The file is opened read-only and its descriptor is duplicated; use closes both after
            // openSource. Any exception gives null and a false return.
            val source = runCatching {
                RandomAccessFile(incoming.file, "r").use { file ->
                    ParcelFileDescriptor.dup(file.fd).use { descriptor ->
                        coordinator.audio.openSource(descriptor.fd)
                    }
                }
            }.getOrNull() ?: return false

            val totalBytes = incoming.totalBytes
            // When the source does not know its own size, the native engine is given the file's
            // expected total length.
            if (!source.sizeKnown) {
                NativeAudioEngine.setStreamLength(source.decoder, source.handle, totalBytes)
            }
            // Right after registering, progress is forwarded with the bytes already received, and
            // completion fires at once if the file has already finished. This covers updates that
            // happened before the listeners were added.
            val onProgress = ValueCallback(15.toByte(), source)
            incoming.progressListeners.add(onProgress)
            onProgress.invoke(incoming.receivedBytes)
            val onComplete = ActionCallback(7.toByte(), source)
            incoming.completionListeners.add(onComplete)
            if (incoming.complete) {
                onComplete.invoke()
            }
            // pendingSource stays set while the load runs and is cleared after the await, whatever
            // the outcome.
            coordinator.pendingSource = source

            // done is completed by the onStarted callback handed to StreamLoadTask, and the method
            // suspends on it below.
            val done = CompletableDeferred<Boolean>()
            val player = coordinator.player
            val mediaEntry = PlaybackCoordinator.mediaEntryFor(track, incoming.file)
            val durationMs = track.durationMs
            val onStarted = ValueCallback(16.toByte(), done)
            // Resets the player before loading. It stops the engine, drops gapless swaps, releases
            // the wake lock and audio focus, clears position and meter state, and sets deck 0's
            // rate to 1.0. The queue becomes a single entry.
            player.cancelLoading()
            player.engine.stopAll()
            player.dropGaplessSwap()
            player.stateListener.onEvent(PlayerEvent.Interrupted)
            player.playRequested = false
            player.queue = listOf(mediaEntry).map { AudioPlayer.toQueueItem(it) }
            player.queueIndex = 0
            // Raising the load generation gives this load a new number, which is passed to
            // StreamLoadTask.
            val generation = player.loadGeneration + 1L
            player.loadGeneration = generation
            player.cancelCrossfade()
            player.clearPendingSwap()
            if (player.wakeLock.isHeld()) {
                player.wakeLock.setHeld(false)
            }
            val focus = player.focus
            if (focus != null && focus.isGranted()) {
                focus.setGranted(false)
            }
            player.volumeScale = 1.0
            player.positionTracker.reset()
            player.levelMeter.clear()
            player.trackReady = false
            player.paused = false
            player.resumePositionMs = 0L
            player.pendingSeek = null
            player.stopTicker()
            player.prefetcher?.cancel()
            player.gaplessLoader?.abort()
            player.gaplessArmed = false
            player.engine.setRate(1.0F, 0)
            // The engine is started only if it is not already running. On success, the default
            // output route is selected and the progress tick is reposted, after removing any
            // earlier post.
            if (!player.engineStarted) {
                val engineUp = player.engine.start()
                player.engineStarted = engineUp
                if (engineUp) {
                    val router = player.outputRouter
                    router.select(router.defaultRoute.value)
                    player.handler.removeCallbacks(player.progressTick)
                    player.handler.post(player.progressTick)
                }
            }
            val output = player.engine.outputInfo()
            // A reported sample rate of zero or less falls back to 48000.
            val nativeSampleRate = output.sampleRate.takeIf { it > 0 } ?: 48000
            val bufferFrames = AudioPlayer.framesPerBuffer(output)
            player.publishState()
            player.loadingSource = source
            player.loadTask = player.loader.submit(
                StreamLoadTask(player, source, durationMs, nativeSampleRate, bufferFrames, generation, onStarted, mediaEntry)
            )
            // Suspends until the load task reports whether playback started.
            val success = done.await()
            coordinator.pendingSource = null

            // The start only counts if the leader is still on this track after the await;
            // otherwise the source is torn down below.
            if (success && leaderRef.element?.track?.id == track.id) {
                // The previous arriving playback is cleared before the new one is recorded. The
                // new record keeps the file, source and progress listener, so alignPlayback can
                // later wait on this file.
                coordinator.clearArriving()
                coordinator.arriving = ArrivingPlayback(track.id, incoming, source, onProgress, track.durationMs)
                appliedTrackId.element = track.id
                // The percentage is received*100/total, with total floored at 1 to avoid dividing
                // by zero. For example, 3 MB of 12 MB logs 25%.
                AppLog.write(
                    'I',
                    "playing \"${track.title}\" as it arrives (" +
                        "${incoming.receivedBytes * 100L / incoming.totalBytes.coerceAtLeast(1L)}% here)",
                    null
                )
                // Marks the follower synced, reports sync with no offset yet, and tells the leader
                // that this track is playing.
                synced.element = true
                coordinator.connection.reportSync(null, null)
                coordinator.connection.send(FollowerStatus(true, track.id))

                // The leader state is read again and passed to the apply step. If applyRef was
                // never set, an UninitializedPropertyAccessException is thrown.
                val leader = leaderRef.element
                if (leader != null && leader.track?.id == track.id) {
                    val apply = applyRef.element
                        ?: throw UninitializedPropertyAccessException("lateinit property apply has not been initialized")
                    apply(leader)
                }
                return true
            }

            // When the start failed or the leader moved on, the listeners are removed and the
            // source is released, so the arriving file no longer feeds it.
            incoming.progressListeners.remove(onProgress)
            incoming.completionListeners.remove(onComplete)
            source.release()
            // Only a start that succeeded but lost its track clears the player's error; a failed
            // start leaves the error as it is.
            if (success) {
                coordinator.player.reportError(null)
            }
            AppLog.write(
                'W',
                "did not play \"${track.title}\" as it arrives: " +
                    if (success) "the leader moved on" else "waiting for all of it",
                null
            )
            return false
        }
    }

    /**
     * Every 500 ms until the scope ends: measures the offset to the leader, nudges the
     * engine's rate or restarts aligned, arms the upcoming track and reports the sync state.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        PlaybackFlags.following = true
        // Without a session on the connection, following does not begin, although the flag above
        // stays set.
        val session = coordinator.connection.session ?: return
        val clockSource = coordinator.clockSource()
        AppLog.write('I', "following, on the " + (if (clockSource == 1) "server's" else "leader's") + " clock", null)

        // The timeline is filled by the SessionTask launched next. Both alignPlayback and the loop
        // read frames from it.
        val timeline = DownloadSession(0.toByte())
        scope.launch(block = SessionTask(coordinator, timeline, 9.toByte()))
        val drift = CacheEntry2()
        val settingsRef = Ref.ObjectRef<PlayerSettings>()
        val leaderRef = Ref.ObjectRef<LeaderState>()
        val upcomingRef = Ref.ObjectRef<Any?>()
        val loadRef = Ref.ObjectRef<Any?>()
        val alignedFrame = Ref.LongRef()
        // Long.MAX_VALUE blocks offset measurement until an aligned start stores a real frame.
        alignedFrame.element = Long.MAX_VALUE
        val synced = Ref.BooleanRef()
        synced.element = true
        val appliedTrackId = Ref.ObjectRef<String>()
        val warmRef = Ref.ObjectRef<Any?>()
        val warming = HashSet<Any?>()
        val announced = HashSet<Any?>()
        val player = coordinator.player
        player.onQueueEnd = ValueCallback(14.toByte(), coordinator)
        player.positionTracker.reset()
        player.bufferMonitor.restart()
        scope.launch(block = FetchWatchTask(coordinator, fetcher, 0.toByte()))

        val applyRef = Ref.ObjectRef<suspend (LeaderState) -> Unit>()
        val armUpcomingRef = Ref.ObjectRef<suspend () -> Unit>()
        val prefetchRef = Ref.ObjectRef<Any?>()
        val queueIdsRef = Ref.ObjectRef<List<Any?>>()
        queueIdsRef.element = emptyList()
        // ApplyStep and ArmUpcomingStep refer to themselves and to each other through applyRef and
        // armUpcomingRef. Both refs are therefore filled before LeaderWatch, which receives them,
        // is launched.
        applyRef.element = ApplyStep(
            coordinator, settingsRef, loadRef, alignedFrame, synced, appliedTrackId, warmRef, scope, warming,
            leaderRef, fetcher, armUpcomingRef, session, applyRef, timeline, drift
        )
        armUpcomingRef.element = ArmUpcomingStep(
            upcomingRef, coordinator, scope, session, timeline, synced, warming, leaderRef, fetcher,
            armUpcomingRef, appliedTrackId, applyRef
        )
        scope.launch(
            block = LeaderWatch(
                coordinator, clockSource, leaderRef, applyRef, upcomingRef, loadRef, armUpcomingRef, queueIdsRef,
                prefetchRef, scope, synced, fetcher, announced
            )
        )

        var tick = 0
        var waitLogCount = 0
        var lastResyncNanos = 0L
        var offsetMs: Double? = null
        // One pass every 500 ms: measure and correct, arm the upcoming track, log, and report
        // status.
        while (scope.isActive) {
            delay(500L)

            val settings = settingsRef.element
            if (settings != null && coordinator.player.isPlaying() &&
                leaderRef.element?.track?.id == contentHashOf(coordinator)
            ) {
                val nanoTime = System.nanoTime()
                val frame = timeline.frameAt(nanoTime)
                val engineClock = coordinator.audio.clock()
                // Only measure once playback has moved past the last aligned start.
                if (frame != null && engineClock != null &&
                    frame - coordinator.outputSampleRate() / 10 > alignedFrame.element
                ) {
                    val deck = coordinator.player.activeDeck()
                    val currentFrame = timeline.frameAt(nanoTime)
                    val sessionTime = if (currentFrame != null) session.toSessionTime(nanoTime) else null
                    // The offset is the engine's source position at the current frame minus the
                    // leader's position at session time, converted to ms. A positive value means
                    // local playback is ahead.
                    val measured = if (currentFrame != null && sessionTime != null) {
                        (engineClock.sourcePosition(settings.rate, deck, Math.round(currentFrame)) -
                            settings.positionAt(sessionTime)) / settings.unitsPerSecond * 1000.0
                    } else {
                        null
                    }
                    if (measured != null) {
                        offsetMs = measured
                        // Large offsets restart aligned; small ones steer the rate (proportional plus integral part).
                        val action = if (abs(measured) > 80.0) {
                            // Above 80 ms either way, rate steering stops and an aligned restart
                            // is requested instead.
                            Resync(measured)
                        } else {
                            val last = drift.lastNanos
                            // Seconds since the previous nudge, clamped to 0 through 5. The first
                            // nudge after a reset uses zero.
                            val elapsed = if (last == 0L) 0.0 else ((nanoTime - last) / 1E09).coerceIn(0.0, 5.0)
                            drift.lastNanos = nanoTime
                            // Offsets under 0.4 ms count as zero error, which acts as a dead band.
                            val error = if (abs(measured) < 0.4) 0.0 else measured
                            // The integral changes by -error/30000 × 1e6 × elapsed / 4 ppm and is
                            // clamped to ±400. For example, a 10 ms error over 0.5 s subtracts
                            // 41.67.
                            drift.integral = (drift.integral - error / 30000.0 * 1E06 * elapsed / 4.0)
                                .coerceIn(-400.0, 400.0)
                            // The limit starts at 400 ppm and grows by 1600/15 per ms of error
                            // above 5 ms, capped at 2000. For example, a 10 ms error gives 5 ×
                            // 106.67 + 400 = 933.33.
                            val limit = ((abs(error) - 5.0).coerceAtLeast(0.0) * 1600.0 / 15.0 + 400.0)
                                .coerceAtMost(2000.0)
                            // The proportional term is -error/4000 × 1e6; the integral is added
                            // and the sum is clamped. For example, 10 ms ahead gives -2500 -
                            // 41.67, which is clamped to -933.33 ppm.
                            Nudge((-error / 4000.0 * 1E06 + drift.integral).coerceIn(-limit, limit), measured)
                        }
                        when (action) {
                            is Nudge -> coordinator.audio.setRateAdjust(action.ppm)
                            is Resync -> {
                                // Aligned restarts are spaced at least 2500 ms apart. Negative
                                // gaps are neither acted on nor logged.
                                val sinceMs = (nanoTime - lastResyncNanos) / 1000000L
                                if (sinceMs >= 2500L) {
                                    AppLog.write('I', "off by ${action.offsetMs} ms: starting aligned again", null)
                                    alignPlayback(timeline, coordinator, session, leaderRef, alignedFrame, drift, settings)
                                    lastResyncNanos = nanoTime
                                } else if (sinceMs >= 0L) {
                                    // Repeated waits are logged only on the 1st, 11th, 21st and so
                                    // on.
                                    waitLogCount++
                                    if (waitLogCount % 10 == 1) {
                                        AppLog.write(
                                            'W',
                                            "off by ${action.offsetMs} ms again, $sinceMs ms after the last fresh start: waiting",
                                            null
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            val armUpcoming = armUpcomingRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property armUpcoming has not been initialized")
            // Runs on every tick, whether or not a measurement was taken. It throws if
            // armUpcomingRef was never set.
            armUpcoming()

            // Every 60 ticks (about 30 s) while playing, the offset and connection path are
            // logged. tick is checked before it is incremented, so the first pass can log.
            if (tick % 60 == 0 && coordinator.player.isPlaying()) {
                val offsetText = if (offsetMs != null) String.format("%.1f ms off", offsetMs) else "not measured"
                val path = (coordinator.connection.status.value as? ConnectedState)?.path
                val pathText = if (path != null) "${path.kind} ${path.roundTripMs ?: "?"} ms" else null
                AppLog.write('I', "sync: $offsetText, path $pathText", null)
            }
            tick++
            if (tick % 4 == 0) {
                // Every 4 ticks (about 2 s), status is sent only for a track this follower has
                // applied. The sync report carries the offset only while playing.
                val playing = coordinator.player.isPlaying()
                val leaderTrackId = leaderRef.element?.track?.id
                if (leaderTrackId != null && leaderTrackId == appliedTrackId.element) {
                    coordinator.connection.send(FollowerStatus(synced.element, offsetMs, playing, leaderTrackId))
                }
                if (synced.element) {
                    coordinator.connection.reportSync(if (playing) offsetMs else null, null)
                }
            }
        }
    }
}
