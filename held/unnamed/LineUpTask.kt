package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** Lines up the current queue entry's fetched track on the idle output at the entry's scheduled
 *  frame, or starts fetching the track when it isn't available yet. */
internal class LineUpTask(
    private val entryRef: Ref.ObjectRef<UpcomingEvent?>,
    private val service: PlaybackCoordinator,
    private val scope: CoroutineScope,
    private val session: FetchConfig,
    private val queueState: DownloadSession,
    private val launchGuard: Ref.BooleanRef,
    private val launched: HashSet<String>,
    private val jobRef: Ref.ObjectRef<Any?>,
    private val cache: AudioFetcher,
    private val bundleRef: Ref.ObjectRef<Any?>,
    private val contentRef: Ref.ObjectRef<Any?>,
    private val offsetRef: Ref.ObjectRef<Any?>
) {
    /**
     * Returns without effect when there is no entry, no seeded output clock, or the entry's track
     * is already the current content or the player is idle.
     */
    suspend fun run() {
        val entry = entryRef.element ?: return
        val content = entry.track
        // The pending pair holds the armed item and the output frame it is due at.
        val next = service.getPlayer().getPendingPositionPair()
        val clock = service.getAudioEngine().currentClock() ?: return // never splice against an unseeded clock
        // A pending arm that is due within one second of the output clock.
        val nearNow = next != null && next.second - clock.getOutputFrame() < service.getSampleRate()
        if (content == null) {
            // No track entry: settle a pending arm that isn't due yet.
            if (next != null && !nearNow) {
                val player = service.getPlayer()
                val staged = player.getPendingTransition()
                if (staged != null) {
                    if (player.isTransitionReady(staged)) player.commitPendingTransition()
                    else player.cancelPendingTransition()
                }
            }
            return
        }
        if (content.contentHash == PlaybackAligner.contentHashOf(service) || !service.getPlayer().isActivelyPlaying()) return
        // A near-due pending arm is only followed when it carries this entry's content hash.
        if (nearNow) {
            // A pending item without this extra yields null and never matches the entry's hash.
            val pendingHash = next!!.first.getMetadata().getExtras()?.getString("dyla.content_hash")
            if (pendingHash != content.contentHash) return
        }
        val fetched = service.resolveFetchedTrack(content)
        if (fetched == null) {
            // Not fetched yet: start one fetch per content hash while fetching is allowed.
            if (launchGuard.element && launched.add(content.contentHash)) {
                scope.launch { JobLaunchLambda(jobRef, content, cache, bundleRef, launched, session, service, scope, contentRef, launchGuard, offsetRef).run() }
            }
            return
        }
        val intent = entry.getAtNanos()
        // A null from either the time or the frame lookup drops the line-up for this pass.
        val wallOut = session.resolveTime(intent)?.let { queueState.frameAt(it) }
            ?.let { java.lang.Math.round(it.toDouble()) } ?: return
        val delta = wallOut - clock.getOutputFrame()
        // Too close to the boundary (under 300 ms of frames) to line up.
        if (delta < service.getSampleRate() * 300 / 1000) return
        val mix = entry.getMix()
        val layout = if (mix == null) null else CoMixParams(mix.getInPointUs() / 1000.0, mix.getRate(), mix.getGain(), mix.getLengthUs() / 1000.0, mix.getBassSwap(), mix.getBassSwapAt(), mix.getFadeThrough(), mix.getHandoff())
        // Skip when the same track is already armed at (nearly) the same frame.
        val dup = next
        // The tolerance is 5 ms of frames, e.g. 240 frames at 48000 Hz.
        if (dup == null || dup.first.getId() != fetched.getId() || java.lang.Math.abs(dup.second - wallOut) >= service.getSampleRate() / 200) {
            val player = service.getPlayer()
            // Nothing is staged or armed while a crossfade is pending.
            if (!player.getCrossfadePending()) {
                val orphan = player.getPendingTransition()
                // A pending transition that is already ready is committed instead of being
                // replaced.
                if (orphan != null && player.isTransitionReady(orphan)) {
                    player.commitPendingTransition()
                } else {
                    val source = player.getActiveOutputIndex()
                    val staged = player.getPendingTransition()
                    // Reuse a staged transition for the same track and layout; otherwise stage a new one.
                    if (staged == null || staged.getOwner().getId() != fetched.getId() || staged.getLayout() != layout) {
                        player.cancelPendingTransition()
                        // Outputs are indexed 0 and 1, so the idle output is the other one.
                        val idle = 1 - source
                        // When the engine refuses the track, nothing is staged or armed.
                        if (!player.loadTrackOnEngine(fetched, idle, layout)) return
                        player.setPendingTransition(ItemHolder(idle, fetched, -1, layout))
                    }
                    // Holds either the reused staged transition or the one just set.
                    val armed = checkNotNull(player.getPendingTransition())
                    player.applyTransition(armed, wallOut)
                    // The delay in the log is delta converted to ms, e.g. 24000 frames at 48000 Hz
                    // log as 500 ms.
                    DebugLog.log('I',
                        "lined up \"" + content.getTitle() + "\" (" +
                                (if (layout == null) "gapless" else
                                    (if (layout.getLengthMs() > 0.0) "mix " + String.format("%.1f", layout.getLengthMs() / 1000.0) + " s" else "cut")) +
                                (") in " + (delta * 1000L / service.getSampleRate()) + " ms"), null)
                }
            }
        }
    }
}
