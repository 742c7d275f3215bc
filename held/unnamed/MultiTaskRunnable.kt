/*
 * Runs one of three jobs on each call, chosen by kind, with target cast to the owner type that
 * kind expects. Kind 0 replays the stored last motion event of a NodeFactory with a remapped
 * action. The other kinds swap out a PendingHolder's value and dispatch it. Kind 1 is a
 * self-rescheduling loop. It checks the player's readiness, then follows either a streamed-item
 * path (periodic remote sync, advancing at deck end) or a local path (crossfade start, preloading
 * the next item onto the standby deck, announcing the next title, restarting a stalled deck,
 * advancing at deck end). It ends by publishing a snapshot and posting itself again. The loop
 * keeps its counters and its last-seen values in fields of the PlaylistPlayer, so they carry over
 * from one tick to the next.
 */
package unnamed

import android.util.Log
import android.view.MotionEvent
import kotlin.math.abs

/**
 * [Runnable] shared by several owners; [kind] selects the body and [target] is its owner:
 *
 * - kind 0: re-dispatches the last motion event of a [NodeFactory].
 * - kind 1: playback ticker of a [PlaylistPlayer]; it re-posts itself every 250 ms while
 *   playing and every second otherwise.
 * - any other kind: hands the pending value of a [PendingHolder] to it.
 */
class MultiTaskRunnable(
    val kind: Byte,
    val target: Any,
) : Runnable {

    override fun run() {
        when (kind) {
            0.toByte() -> {
                val h = target as NodeFactory
                h.removeCallbacks(this)
                // With no stored event there is nothing to replay.
                val last = h.lastMotionEvent ?: return
                when (last.actionMasked) {
                    // Hover-exit and up end the gesture, so no synthetic event follows them.
                    MotionEvent.ACTION_HOVER_EXIT, MotionEvent.ACTION_UP -> return
                    else -> {
                        // Hover move or enter becomes hover move, scroll becomes hover enter, and
                        // any other action, such as down or move, becomes move.
                        val action = when (last.actionMasked) {
                            MotionEvent.ACTION_HOVER_MOVE, MotionEvent.ACTION_HOVER_ENTER -> MotionEvent.ACTION_HOVER_MOVE
                            MotionEvent.ACTION_SCROLL -> MotionEvent.ACTION_HOVER_ENTER
                            else -> MotionEvent.ACTION_MOVE
                        }
                        // The replay reuses the stored event, the flags saved with the last down,
                        // and false for the final argument.
                        h.dispatchMotion(last, action, h.lastDownFlags, false)
                    }
                }
            }

            1.toByte() -> {
                val p = target as PlaylistPlayer
                // An early return here also skips the postDelayed at the end, so the ticker loop
                // stops until something posts it again.
                if (!p.engineStarted || !p.mediaLoaded) return
                val count = p.items.size
                // An empty list gives count 0, so every index fails this range check and the loop
                // stops. A released player stops it the same way.
                if (p.currentIndex !in 0 until count || p.released) return
                p.updatePlaybackMetrics()
                p.dispatchStateUpdate(force = false)

                if (p.isCurrentStreamed()) {
                    // Counts ticks for the streamed item. The counter lives on the player, so it
                    // survives across ticks.
                    p.reservedCount += 1
                    // Every 40th tick syncs remote progress. That is about every 10 s at the 250
                    // ms playing interval, or every 40 s at the 1 s idle interval.
                    if (p.reservedCount >= 40) {
                        p.reservedCount = 0
                        p.syncRemoteProgress()
                    }
                    if (p.audioEngine.deckFinished(p.getActiveOutputIndex())) {
                        if (p.playWhenReady) {
                            // An error from the secondary adapter is reported instead of advancing
                            // to the next item.
                            val errMsg = p.secondaryAdapter?.getErrorMessage()
                            if (errMsg != null) {
                                p.setPlaybackError(errMsg)
                            } else {
                                val currentItem = p.items.getOrNull(p.currentIndex)
                                if (currentItem != null) {
                                    val mediaId = currentItem.media
                                    if (mediaId != null) {
                                        // For media with a podcast id, the full length is reported
                                        // as both position and duration. Integer division
                                        // truncates, so 185400 ms becomes 185 s.
                                        MediaUtils.podcastIdFromUri(mediaId)?.let { vid ->
                                            val durSec = p.items[p.currentIndex].lengthMs / 1000L
                                            p.secondaryAdapter?.reportPosition(durSec, durSec, vid)
                                        }
                                    }
                                }
                                p.skipToNext()
                            }
                        }
                    }
                } else {
                    // A pending crossfade is started only when the engine reports no transition
                    // already in progress.
                    if (p.crossfadePending && !p.audioEngine.isTransitionActive()) {
                        p.startCrossfade()
                    }
                    // A successful commit skips the planning below for this tick.
                    if (!p.commitPendingTransition()) {
                        if (p.outputCallback == null) {
                            val nextIdx = p.getNextIndex()
                            val nextItem = nextIdx?.let { i -> p.items.getOrNull(i) }
                            // Preloading the next item is allowed only for a loaded, started
                            // player with shuffle off and unlocked, the playback gate closed, no
                            // busy fade, and a next item that passes the media checks. Any failing
                            // condition clears the planned transition.
                            if (nextItem == null || !p.mediaLoaded || !p.engineStarted ||
                                p.shuffleController.isEnabled() || p.shuffleController.locked ||
                                p.playbackGate.isOpen() || p.fadeController?.isBusy() == true ||
                                p.isCurrentStreamed() ||
                                MediaUtils.isPodcastId(nextItem.media) ||
                                p.isCurrentDownloadable() ||
                                GameRules.isEmptyTag(nextItem.media)
                            ) {
                                p.cancelPendingTransition()
                            } else {
                                val activeIdx = p.getActiveOutputIndex()
                                val total = p.audioEngine.deckDurationFrames(activeIdx)
                                // Without a positive deck length, the remaining time cannot be
                                // measured, so no transition is planned.
                                if (total <= 0L) {
                                    p.cancelPendingTransition()
                                } else {
                                    val existing = p.pendingTransition
                                    // The plan is rebuilt when none exists, or when it points at a
                                    // different queue index or a different media id than the
                                    // current next item.
                                    val needsRethink = existing == null ||
                                        existing.getCount() != nextIdx ||
                                        existing.getOwner().id != nextItem.media?.id
                                    // Stays false when the next track is still too far away or could not be loaded.
                                    var planned = true
                                    if (needsRethink) {
                                        p.cancelPendingTransition()
                                        planned = false
                                        // Frames left on the active deck. Loading waits until at
                                        // most 15 seconds remain, which is 661500 frames at 44100
                                        // Hz.
                                        val remaining = total - p.audioEngine.deckPositionFrames(activeIdx)
                                        if (remaining <= p.getSampleRate() * 15L) {
                                            val uri = nextItem.media
                                            if (uri != null) {
                                                // Treats the decks as indices 0 and 1: active 0
                                                // gives standby 1, and active 1 gives standby 0.
                                                val standby = 1 - activeIdx
                                                if (p.loadTrackOnEngine(uri, standby, null)) {
                                                    // nextIdx is non-null here, because nextItem was
                                                    // found through it.
                                                    p.pendingTransition = ItemHolder(
                                                        standby,
                                                        uri,
                                                        nextIdx!!,
                                                    )
                                                    planned = true
                                                }
                                            }
                                        }
                                    }

                                    if (planned) {
                                        val pending = p.pendingTransition
                                        if (pending != null) {
                                            // When the player is not set to play, the transition
                                            // is finished at once instead of being scheduled at a
                                            // frame.
                                            if (!p.playWhenReady) {
                                                p.finishTransition()
                                            } else {
                                                val timeline = p.audioEngine.getTimeline()
                                                val anchorFrame = if (timeline == null) {
                                                    null
                                                } else {
                                                    // Remaining frames are measured at the timeline's
                                                    // current output frame rather than from the deck's
                                                    // own position.
                                                    val remainingFrames =
                                                        total - Timeline.deckPositionAt(
                                                            timeline,
                                                            activeIdx,
                                                            timeline.getOutputFrame(),
                                                        )
                                                    // Converts deck frames to output frames using the
                                                    // speed. A speed of 50000 gives a factor of 1.05, so
                                                    // 1050000 remaining frames become 1000000 output
                                                    // frames.
                                                    val wallFrames =
                                                        (remainingFrames / (1.0 + timeline.getSpeed() / 1_000_000.0))
                                                            .toLong()
                                                    // The anchor is the output frame at which the active
                                                    // deck is expected to run out.
                                                    timeline.getOutputFrame() + wallFrames
                                                }
                                                // Applies the plan the first time (a negative last
                                                // update time) or when the anchor has moved by at
                                                // least sampleRate/200 frames. At 48000 Hz that is
                                                // 240 frames, so small drift between ticks does not
                                                // reapply it.
                                                anchorFrame?.let { anchor ->
                                                    if (pending.getLastUpdateTime() < 0L ||
                                                        abs(anchor - pending.getLastUpdateTime()) >=
                                                        p.getSampleRate() / 200L
                                                    ) {
                                                        p.applyTransition(pending, anchor)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    val callback = p.audioEngine
                    // Announces the next title once it is within 30 seconds of the current item's
                    // end, but only with shuffle off, no output callback, and playback wanted.
                    if (!p.shuffleController.isEnabled() && p.outputCallback == null && p.playWhenReady) {
                        val ni = p.getNextIndex()
                        val nextMedia = ni?.let { i -> p.items.getOrNull(i) }?.media
                        val ti = nextMedia?.let { uri -> GameRules.extractTitle(uri) }
                        // Comparing with unusedLabel makes each title announced only once, because
                        // the label is stored when the announcement is made.
                        if (nextMedia != null && ti != null && ti != p.unusedLabel) {
                            val cur = p.items.getOrNull(p.currentIndex)?.media?.details?.durationMs
                            // Falls back to the deck length when the item carries no duration. For
                            // example, 9600000 frames at 48000 Hz gives 200000 ms. A non-positive
                            // result gives null and skips the announcement.
                            val durMs = cur ?: run {
                                val d = callback.deckDurationFrames(p.getActiveOutputIndex()) * 1000L /
                                    p.getSampleRate()
                                if (d > 0L) d else null
                            }
                            if (durMs != null) {
                                val posMs = callback.deckPositionFrames(p.getActiveOutputIndex()) * 1000L /
                                    p.getSampleRate()
                                if (durMs - posMs <= 30_000L) {
                                    p.unusedLabel = ti
                                    p.videoAdapter?.reportStatus(ti, GameRules.getItag(nextMedia))
                                    p.unusedCallback?.invoke(ti)
                                }
                            }
                        }
                    }

                    val cb = p.audioEngine
                    val activeCb = p.getActiveOutputIndex()
                    // Eligible means the player wants to play with every precondition met, yet the
                    // active deck is neither playing nor finished, so it looks stalled.
                    val isPlayingEligible = p.outputCallback == null && p.playWhenReady &&
                        p.mediaLoaded && p.engineStarted &&
                        p.canUseFallback() && !p.transitionPending &&
                        !p.resumeRequested && !p.shuffleController.isEnabled() &&
                        p.videoAdapter?.isReady() != true &&
                        !cb.deckIsPlaying(activeCb) &&
                        !cb.deckFinished(activeCb)
                    if (isPlayingEligible) {
                        // Four eligible ticks in a row, about 1 s at the playing interval, force
                        // the deck to play again. Any ineligible tick resets the count.
                        p.unusedIndex++
                        if (p.unusedIndex >= 4) {
                            p.unusedIndex = 0
                            Log.w("DylaPlayer", "a video's deck sat paused while playing: started again")
                            cb.deckSetPlaying(activeCb, true)
                        }
                    } else {
                        p.unusedIndex = 0
                    }

                    // At the end of the active deck, the player advances or reports an error
                    // unless a scheduled transition is still due.
                    if (!p.shuffleController.isEnabled()) {
                        if (p.outputCallback == null && p.audioEngine.deckFinished(p.getActiveOutputIndex())) {
                            if (p.playWhenReady) {
                                val pending = p.pendingTransition
                                val timeline = if (pending != null && pending.getLastUpdateTime() >= 0L) {
                                    p.audioEngine.getTimeline()
                                } else {
                                    null
                                }
                                // A transition counts as pending until half a second of output
                                // frames (22050 at 44100 Hz) after its anchor. During that window
                                // the player does not skip, so the scheduled handoff can take
                                // over.
                                val crossfadePending = pending != null &&
                                    pending.getLastUpdateTime() >= 0L &&
                                    timeline != null &&
                                    timeline.getOutputFrame() < pending.getLastUpdateTime() + p.getSampleRate() / 2L
                                if (!crossfadePending) {
                                    // The video adapter's error is consulted only when the
                                    // fallback can be used. Otherwise the player simply skips.
                                    val errMsg = if (p.canUseFallback()) {
                                        p.videoAdapter?.getErrorMessage()
                                    } else {
                                        null
                                    }
                                    if (errMsg != null) {
                                        p.setPlaybackError(errMsg)
                                    } else {
                                        p.skipToNext()
                                    }
                                }
                            }
                        }
                    }
                }

                // Items are compared by reference, so a new list with equal contents still
                // triggers a publish. Because || short-circuits, lastSnapshotIndex is incremented
                // only when no watched field changed, and reaching 20 also publishes.
                if (p.items !== p.lastSnapshotItems || p.currentIndex != p.lastCurrentIndex ||
                    p.playWhenReady != p.lastPlayWhenReady ||
                    p.engineStarted != p.lastEngineStarted ||
                    p.mediaLoaded != p.lastMediaLoaded ||
                    p.playbackEnded != p.lastPlaybackEnded ||
                    ++p.lastSnapshotIndex >= 20
                ) {
                    p.publishSnapshot()
                }
                p.handler.postDelayed(
                    this,
                    if (p.playWhenReady) 250L else 1000L,
                )
            }

            else -> {
                val p = target as PendingHolder
                // Reading the value and resetting it to EMPTY happen together under p.lock. The
                // dispatch runs after the lock is released.
                val pending = synchronized(p.lock) {
                    p.pending.also { p.pending = PendingHolder.EMPTY }
                }
                p.dispatch(pending)
            }
        }
    }
}
