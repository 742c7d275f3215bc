/*
 * A holder with six untyped slots whose meaning depends on the constructor used; each method casts
 * the slots to the layout it expects. resolveInstalledFile needs the plugin-directory layout.
 * startPlayback and stopPlayback need the scope and ducking layout: third holds the UI state flow,
 * fifth the MediaPlayer and sixth the tick job. fileDir rebuilds the period-key-to-timeline map in
 * third from the queue in second and the keys in fourth to sixth. The companion helpers match the
 * player's current period and ad position against queued keys.
 */
package unnamed

import android.media.MediaCrypto
import android.media.MediaFormat
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Bundle
import android.view.Surface

import java.io.File
import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shared holder whose six slots are used differently depending on the constructor.
 */
class PlayerController {

    /**
     * The only read-only slot, and every constructor assigns it.
     */
    val first: Any?
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
    var fifth: Any? = null
    var sixth: Any? = null

    /**
     * Plugin layout: installed, data, state and catalog paths sit under baseDir/plugins, and
     * downloads go to the cache directory.
     */
    constructor(baseDir: File, cacheDir: File) {
        val pluginsDir = File(baseDir, "plugins")
        first = File(pluginsDir, "installed")
        second = File(pluginsDir, "data")
        third = File(cacheDir, "plugin-downloads")
        fourth = File(pluginsDir, "state.json")
        fifth = File(pluginsDir, "catalog.json")
        sixth = File(pluginsDir, "loading")
    }

    /**
     * Stores the mutable flow in third and its read-only view in fourth; the player slot fifth and
     * job slot sixth start out null.
     */
    constructor(scope: CoroutineScope, ducking: DuckingControl?) {
        first = scope
        second = ducking
        val flow = MutableStateFlow(PlayerUiState())
        third = flow
        fourth = flow.asStateFlow()
    }

    constructor(first: String, second: String, third: String?, fourth: String, fifth: ByteArray?, sixth: String) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    constructor(
        codec: CodecDescriptor?,
        mediaFormat: MediaFormat?,
        format: TrackFormat?,
        surface: Surface?,
        crypto: MediaCrypto?,
        extras: CodecExtras?,
    ) {
        first = codec
        second = mediaFormat
        third = format
        fourth = surface
        fifth = crypto
        sixth = extras
    }

    /**
     * Puts the same entry in fourth, fifth and sixth and an empty list in first; second and third
     * stay null.
     */
    constructor(entry: ChainEntry?) {
        sixth = entry
        fifth = entry
        fourth = entry
        first = ArrayList<Any?>()
    }

    /**
     * Starts with an empty queue and an empty map, which fileDir later reads and replaces.
     */
    constructor(period: TimelinePeriod?) {
        first = period
        second = ArrayFrozenList.EMPTY
        third = ArrayFrozenMap.EMPTY
    }

    constructor() {
        first = CommandSet.DEFAULT.including(CommandCatalog.BASE)
        second = SessionCommandGroup.EMPTY
        third = PlayerCommandGroup.EMPTY
        fourth = ArrayFrozenList.EMPTY
        fifth = Bundle.EMPTY
        sixth = null
    }

    constructor(
        commands: CommandSet?,
        sessionCommands: SessionCommandGroup?,
        playerCommands: PlayerCommandGroup?,
        layout: FrozenList<*>?,
        bundle: Bundle?,
        owner: SessionOwner?,
    ) {
        first = commands
        second = sessionCommands
        third = playerCommands
        fourth = layout
        // A null bundle is stored as Bundle.EMPTY, so fifth is never null in this layout.
        fifth = bundle ?: Bundle.EMPTY
        sixth = owner
    }

    /**
     * Adds the timeline for the given period, or the previously known one if the period is not in it.
     */
    fun addIfAvailable(builder: FrozenMapBuilder, target: PeriodKey?, timeline: MediaTimeline) {
        // A null target adds nothing. If the target's period is in the new timeline, it maps to
        // that timeline; otherwise it keeps the timeline from the previous map in third, if there
        // is one.
        if (target != null) {
            if (timeline.indexOfPeriod(target.periodUid) != -1) {
                builder.put(target, timeline)
                return
            }
            val known = (third as ArrayFrozenMap).get(target) as MediaTimeline?
            if (known != null) {
                builder.put(target, known)
            }
        }
    }

    fun resolveInstalledFile(version: Int, id: String): File {
        // For example, id "chess" and version 3 resolve to plugins/installed/chess/3.
        return File(first as File, "$id/$version")
    }

    @Suppress("UNCHECKED_CAST")
    fun startPlayback() {
        val state = third as MutableStateFlow<PlayerUiState>
        // Without a player in fifth, it returns before ducking or any state change.
        val player = fifth as MediaPlayer? ?: return

        (second as DuckingControl?)?.invoke(0.25f)

        // Only an exact speed of 1.0 calls start directly; other speeds go through
        // setPlaybackSpeed, which calls start only if applying the params throws.
        if (state.value.speed == 1.0f) {
            player.start()
        } else {
            setPlaybackSpeed(player, state.value.speed)
        }

        state.update {
            it.copy(
                isReady = true,
            )
        }

        //cancel any existing tick
        (sixth as Job?)?.cancel()

        // The tick coroutine runs on the main dispatcher, immediately when already on it, and its
        // Job is kept in sixth so the stop path can cancel it.
        sixth = (first as CoroutineScope).launch(
            Dispatchers.Main.immediate,
            block = PlaybackTickLambda(this, player, null, 11.toByte())
        )
    }

    /**
     * Cancels playback.
     */
    @Suppress("UNCHECKED_CAST")
    fun stopPlayback() {
        val state = third as MutableStateFlow<PlayerUiState>

        //cancel any existing tick
        (sixth as Job?)?.cancel()

        val player = fifth as MediaPlayer?
        if (player != null) {
            // A failing stop is swallowed so that release still runs and the slot is cleared.
            runCatching {
                player.stop()
            }
            player.release()
        }
        // With the slot cleared, a later startPlayback returns early until a new player is stored.
        fifth = null

        // Volume is restored only when a track was loaded, read before the state is reset below.
        if (state.value.trackId != null) {
            (second as DuckingControl?)?.invoke(1.0f)
        }

        state.update {
            // Resets all UI state to defaults except the chosen speed, which carries over to the
            // next track.
            PlayerUiState(speed = it.speed)
        }
    }

    /**
     * Rebuilds the map of period keys to timelines for the tracked queue.
     */
    @Suppress("UNCHECKED_CAST")
    fun fileDir(z: MediaTimeline) {
        val builder = FrozenMapBuilder(4)
        val queue = second as FrozenList<PeriodKey?>
        val current = fourth as PeriodKey?
        val reading = fifth as PeriodKey?
        val playing = sixth as PeriodKey?

        if (!queue.isEmpty()) {
            // Every queued key is tried in order; keys missing from the new timeline keep their
            // previous timeline.
            for (i in 0 until queue.size) {
                addIfAvailable(builder, queue[i], z)
            }

            // The current key is added separately only when it is not already in the queue.
            if (!queue.contains(current)) {
                addIfAvailable(builder, current, z)
            }
        } else {
            // With an empty queue, the reading, playing and current keys are each added once; the
            // equality checks skip keys equal to one already added.
            addIfAvailable(builder, reading, z)
            if (!Objects.equals(playing, reading)) {
                addIfAvailable(builder, playing, z)
            }

            if (!Objects.equals(current, reading) && !Objects.equals(current, playing)) {
                addIfAvailable(builder, current, z)
            }
        }

        // Replaces the map only after the build, because addIfAvailable reads the previous map
        // from third while it is building.
        third = builder.build(true)
    }

    companion object {
        /**
         * Applies the speed; if that fails, playback is started without it.
         */
        @JvmStatic
        fun setPlaybackSpeed(player: MediaPlayer, rate: Float) {
            // If applying speed with pitch 1.0 throws, playback is started at the player's
            // existing params; a failure of that start is ignored too.
            val outcome = runCatching {
                player.playbackParams = PlaybackParams().setSpeed(rate).setPitch(1.0f)
            }
            if (outcome.exceptionOrNull() != null) {
                runCatching {
                    player.start()
                }
            }
        }

        /**
         * Returns the first queued key matching the player's current period, or the fallback
         * when the queue is empty and it matches, else null.
         */
        @JvmStatic
        fun findMatchingPeriod(
            player: PlaybackSource,
            queue: FrozenList<PeriodKey?>,
            fallback: PeriodKey?,
            period: TimelinePeriod,
        ): PeriodKey? {
            val timeline = player.currentTimeline()
            val periodIndex = player.currentPeriodIndex()
            // An empty timeline gives a null uid, which then matches only keys whose periodUid is
            // null.
            val periodUid: Any? = if (timeline.isEmpty()) null else timeline.periodUid(periodIndex)
            // For content playback, the next ad group is found from the content position in
            // microseconds minus the period's offset in its window; it is -1 while an ad plays or
            // the timeline is empty.
            val nextAdGroup = if (!player.playingAd() && !timeline.isEmpty()) {
                timeline.period(periodIndex, period, false)
                    .adGroupIndexAfter(TimeUtil.msToUs(player.contentPosition()) - period.positionInWindowUs)
            } else {
                -1
            }
            // The first matching queued key wins; the fallback is checked only when the queue is
            // empty.
            for (i in 0 until queue.size) {
                val candidate = queue[i] as PeriodKey
                if (periodIdEquals(
                        candidate, periodUid, player.playingAd(), player.currentAdGroupIndex(),
                        player.currentAdIndexInAdGroup(), nextAdGroup
                    )
                ) {
                    return candidate
                }
            }
            if (queue.isEmpty() && fallback != null && periodIdEquals(
                    fallback, periodUid, player.playingAd(), player.currentAdGroupIndex(),
                    player.currentAdIndexInAdGroup(), nextAdGroup
                )
            ) {
                return fallback
            }
            return null
        }

        @JvmStatic
        fun periodIdEquals(
            a: PeriodKey,
            b: Any?,
            playingAd: Boolean,
            adGroup: Int,
            adIndex: Int,
            nextAdGroup: Int,
        ): Boolean {
            // The uid must be equal. During an ad, group and index must also match, for example
            // group 1 and index 0. During content, the key must have adGroupIndex -1 and the same
            // next ad group.
            if (a.periodUid != b) {
                return false
            }
            return (playingAd && a.adGroupIndex == adGroup && a.adIndexInAdGroup == adIndex)
                    || (!playingAd && a.adGroupIndex == -1 && a.nextAdGroupIndex == nextAdGroup)
        }
    }
}
