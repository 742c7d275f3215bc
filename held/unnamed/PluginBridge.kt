/*
 * PluginBridge adapts one wrapped object to several unrelated interfaces. Each method casts
 * delegate to the type its role needs, so a method only works when the delegate has that type. The
 * cue methods share an ArrayList of TimedCues kept in startTimeUs order: addCues inserts in order,
 * indexAfter and activeCuesAt look cues up, and discardBefore trims the list. Other methods pass
 * calls through to SharedPreferences (string values only), to the ModelsViewModel repository and
 * WorkScheduler, to a ViewStructure with fixed zero or null arguments, or to a PlayerController
 * that reloads audio while keeping the playback position.
 */
package unnamed

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.ViewStructure
import com.garmetix.engine.NativeAudioEngine
import com.garmetix.plugin.api.PluginSettings
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/**
 * A start or end time equal to this counts as unset. An unset end keeps a cue group active until a
 * later group starts, and addCues rejects an unset start.
 */
private const val TIME_UNSET = -9223372036854775807L

/**
 * Wraps a single [delegate]; which of the implemented roles is valid depends on the delegate's
 * type (preferences, cue list, view structure, player, view model, ...).
 */
@Suppress("UNCHECKED_CAST")
class PluginBridge : ResultListener, BinderCall, EventCues, PluginSettings, CueStore, VoiceModelStore {
    /**
     * The single wrapped object that every role method casts. It is public and mutable, so the
     * object's role can change after construction.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * The value 15 gives an empty mutable cue list. Any other value gives FrozenList.create().
     */
    constructor(b: Byte) {
        delegate = when (b.toInt()) {
            15 -> ArrayList<TimedCues>()
            else -> FrozenList.create()
        }
    }

    constructor(o: Any?) {
        delegate = o
    }

    /**
     * This leaves delegate null, so role methods fail their casts until delegate is assigned. The
     * exception is accept, which reads a null request as absent.
     */
    constructor()

    /**
     * The string is parsed into model ids, and one work request for all of them goes to the
     * scheduler of the repository's context.
     */
    override fun enqueue(s: String) {
        val scheduler = WorkScheduler.getInstance((delegate as ModelsViewModel).repository.context)
        scheduler.enqueue(ModelWork.requestFor(VoiceModelRepository.parseIds(s)))
    }

    /**
     * accept writes the interface token, then a presence flag (1 with the request, 0 without),
     * then transacts. The finally block recycles the parcel even if transact throws. The
     * completion is set only after transact returns.
     */
    override fun accept(o: Any?, o1: Any?) {
        val client: com.google.android.gms.common.internal.a = o as ServiceClient
        val completion = o1 as TaskCompletion
        val proxy: BinderProxy = client.e() as ServiceProxy
        val request = delegate as ParcelableRequest?
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        completion.setResult(null)
    }

    /**
     * Only String values are copied. For example, {a="x", b=3} yields {a="x"}, and ints, booleans
     * and string sets are dropped.
     */
    override fun all(): Map<String, String> {
        val all = (delegate as SharedPreferences).all
        val list = ArrayList<Pair<String, String>>()
        for ((key, value) in all) {
            val s = value as? String
            val pair = if (s != null) key to s else null
            if (pair != null) {
                list.add(pair)
            }
        }
        return list.toMap()
    }

    /**
     * This returns the first time after l at which the active cues change, either a group start or
     * an earlier end. With groups [0,5) and [10,unset): l=3 gives 5, l=7 gives 10, and l=12 gives
     * Long.MIN_VALUE, which means no further change. An empty list also gives Long.MIN_VALUE.
     */
    override fun nextChangeTime(l: Long): Long {
        val c = delegate as ArrayList<TimedCues>
        if (c.isNotEmpty()) {
            if (l < c[0].startTimeUs) {
                return c[0].startTimeUs
            }
            for (i in 1 until c.size) {
                val b = c[i].startTimeUs
                if (l < b) {
                    val d = c[i - 1].endTimeUs
                    if (d != TIME_UNSET && d > l && d < b) {
                        return d
                    }
                    return b
                }
            }
            val d = (IterableHelpers.last(c) as TimedCues).endTimeUs
            if (d != TIME_UNSET && l < d) {
                return d
            }
        }
        return Long.MIN_VALUE
    }

    /**
     * The single-event role has one event at time 0, so only negative times have a next event, at
     * index 0.
     */
    override fun nextEventIndexAfter(l: Long): Int {
        return if (l < 0L) 0 else -1
    }

    override fun clear() {
        (delegate as ArrayList<*>).clear()
    }

    /**
     * The permission map is turned into parallel arrays, with true as 0 (granted) and false as -1
     * (denied). Keys and values come from the same map, so their orders match.
     */
    override fun onResult(o: Any?) {
        val map = o as Map<String, Boolean>
        val c = delegate as FragmentCoordinator
        val permissions = map.keys.toTypedArray()
        val list = ArrayList(map.values)
        val grantResults = IntArray(list.size)
        for (i in 0 until list.size) {
            grantResults[i] = if (list[i]) 0 else -1
        }
        // The oldest pending launch is consumed even when its fragment is not found afterwards.
        val launch = c.pendingLaunches.pollFirst() as LaunchRecord?
        if (launch == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = launch.fragmentWho
        val fragment = c.store.findByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
            return
        }
        fragment.onRequestPermissionsResult(launch.requestCode, permissions, grantResults)
    }

    /**
     * Only index 0 exists in the single-event role. Any other index fails the argument check.
     */
    override fun eventTimeAt(i: Int): Long {
        Requirements.argument(i == 0)
        return 0L
    }

    /**
     * The ids are sorted before naming the unique work, so the same set in any order watches one
     * name. For example, ids b and a give "voice-models:a+b". The flow is deduplicated, and its
     * upstream runs on IO.
     */
    override fun observe(s: String): Flow<Any?> {
        val r = (delegate as ModelsViewModel).repository
        val list: List<String> = VoiceModelRepository.parseIds(s)
        val scheduler = WorkScheduler.getInstance(r.context)
        val flow = scheduler.observeUnique("voice-models:" + list.sorted().joinToString("+"))
        val transform = ModelStateTransform(r, list, null, 4.toByte()) as suspend (Any?, Any?) -> Any?
        return combine(r.catalog.state, flow, transform)
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
    }

    override fun submit(s: String) {
        (delegate as ModelsViewModel).repository.submit(s)
    }

    override fun get(s: String): String? {
        return (delegate as SharedPreferences).getString(s, null)
    }

    /**
     * The initial z is whether the new group is active at l. The scan goes from the end and
     * inserts after the last group starting at or before the new start, so equal starts keep
     * arrival order. Passing a later group that has already started by l makes z false. With
     * starts [0,10] and a new group at 5: l=7 inserts at index 1 and returns true, while l=12
     * returns false.
     */
    override fun addCues(i: TimedCues, l: Long): Boolean {
        val c = delegate as ArrayList<TimedCues>
        val b = i.startTimeUs
        Requirements.argument(b != TIME_UNSET)
        var z = if (b <= l) {
            val d = i.endTimeUs
            d == TIME_UNSET || l < d
        } else {
            false
        }
        for (i1 in c.size - 1 downTo 0) {
            if (b >= c[i1].startTimeUs) {
                c.add(i1 + 1, i)
                return z
            }
            if (c[i1].startTimeUs <= l) {
                z = false
            }
        }
        c.add(0, i)
        return z
    }

    /**
     * For non-negative times the whole delegate list is returned without copying. Negative times
     * give an empty list.
     */
    override fun cuesAt(l: Long): List<*> {
        if (l >= 0L) {
            return delegate as List<*>
        }
        return Collections.EMPTY_LIST
    }

    override fun eventCount(): Int = 1

    /**
     * The active group is the last one started at or before l. Nothing is returned if no group has
     * started or that group's set end is at or before l.
     */
    override fun activeCuesAt(l: Long): FrozenList {
        var p = indexAfter(l)
        if (p == 0) {
            return ArrayBackedFrozenList.EMPTY
        }
        val c = delegate as ArrayList<TimedCues>
        p--
        val i = c[p]
        val d = i.endTimeUs
        if (d != TIME_UNSET && l >= d) {
            return ArrayBackedFrozenList.EMPTY
        }
        return i.cues
    }

    /**
     * Only ids the catalog reports as installed are summed. An id without model info adds 0, and a
     * repeated id is counted each time.
     */
    override fun installedSize(s: String): Long {
        val r = (delegate as ModelsViewModel).repository
        val ids: List<String> = VoiceModelRepository.parseIds(s)
        val catalog = r.catalog
        val installed = ArrayList<String>()
        for (id in ids) {
            if (catalog.isInstalled(id)) {
                installed.add(id)
            }
        }
        var l = 0L
        for (s1 in installed) {
            val info = catalog.current().models[s1] as ModelInfo?
            l += info?.sizeBytes ?: 0L
        }
        return l
    }

    /**
     * This returns the latest change time at or before l. With [0,5) and [10,unset): l=7 gives 5,
     * l=3 gives 0, and l=10 gives 10. An empty list, or l before the first start, gives
     * TIME_UNSET.
     */
    override fun previousChangeTime(l: Long): Long {
        val c = delegate as ArrayList<TimedCues>
        if (c.isNotEmpty() && l >= c[0].startTimeUs) {
            for (i in 1 until c.size) {
                val b = c[i].startTimeUs
                if (l == b) {
                    return b
                }
                if (l < b) {
                    val previous = c[i - 1]
                    val d = previous.endTimeUs
                    if (d != TIME_UNSET && d <= l) {
                        return d
                    }
                    return previous.startTimeUs
                }
            }
            val last = IterableHelpers.last(c) as TimedCues
            val d = last.endTimeUs
            if (d != TIME_UNSET && l >= d) {
                return d
            }
            return last.startTimeUs
        }
        return TIME_UNSET
    }

    /**
     * This drops groups that can no longer be active at l. The latest started group is kept unless
     * its set end is before l. With [0,5) and [10,unset): l=7 removes the first group, while l=3
     * removes nothing.
     */
    override fun discardBefore(l: Long) {
        val c = delegate as ArrayList<TimedCues>
        val p = indexAfter(l)
        if (p == 0) {
            return
        }
        val d = c[p - 1].endTimeUs
        c.subList(0, if (d == TIME_UNSET || d >= l) p - 1 else p).clear()
    }

    fun getExtras(): Bundle {
        return (delegate as ViewStructure).extras
    }

    /** Index of the first cue group that starts after [l], or the list size when none does. */
    fun indexAfter(l: Long): Int {
        val c = delegate as ArrayList<TimedCues>
        // The linear scan relies on the start order that addCues keeps.
        for (i in 0 until c.size) {
            if (l < c[i].startTimeUs) {
                return i
            }
        }
        return c.size
    }

    fun createPeriod(fj: PeriodId, h: BufferAllocator, l: Long): MediaPeriodHandle {
        return (delegate as PeriodSource).createPeriod(fj, h, l)
    }

    fun setClassName(s: String) {
        (delegate as ViewStructure).setClassName(s)
    }

    /**
     * The selections other than s are kept, including null entries. The removal then runs as a
     * coroutine in the view model's scope, so this method returns before it finishes.
     */
    override fun remove(s: String) {
        val c = delegate as ModelsViewModel
        val value = c.settings.state.value as ModelSelection
        val models = listOf(value.primaryModel, value.secondaryModel)
        val remaining = ArrayList<String?>()
        for (model in models) {
            if (model != s) {
                remaining.add(model)
            }
        }
        val task = RemoveModelTask(c, s, remaining, null, 18.toByte()) as suspend CoroutineScope.() -> Unit
        ViewModelScopes.scopeOf(c).launch(block = task)
    }

    fun setContentDescription(s: String) {
        (delegate as ViewStructure).setContentDescription(s)
    }

    override fun set(s: String, s1: String?) {
        val editor = (delegate as SharedPreferences).edit()
        if (s1 == null) {
            editor.remove(s)
        } else {
            editor.putString(s, s1)
        }
        editor.apply()
    }

    /**
     * The scroll offsets passed to the ViewStructure are always 0.
     */
    fun setDimens(i: Int, i1: Int, i2: Int, i3: Int) {
        (delegate as ViewStructure).setDimens(i, i1, 0, 0, i2, i3)
    }

    /**
     * The package and entry names of the id are passed as null.
     */
    fun setId(i: Int, s: String?) {
        (delegate as ViewStructure).setId(i, null, null, s)
    }

    fun setText(sequence: CharSequence) {
        (delegate as ViewStructure).setText(sequence)
    }

    /**
     * The foreground color, background color and style flags are passed as 0.
     */
    fun setTextStyle(f: Float) {
        (delegate as ViewStructure).setTextStyle(f, 0, 0, 0)
    }

    /** Reloads [s] on the active deck at a new [k0] rate, keeping the current position. */
    fun playAtRate(s: String, i: Int, k0: Double): Boolean {
        val player = delegate as PlayerController
        if (!player.released && player.prepared) {
            val deck = player.activeDeck()
            // The position is scaled by the old rate over the new rate. For example, 48000 at rate
            // 1.0 with k0 2.0 gives 24000.
            val position = (player.engine.position(deck) * player.rate / k0).roundToLong()
            val wasPlaying = player.engine.isPlaying(deck)
            player.stopProgress()
            player.resetPending()
            val active = player.isActive()
            if (active) {
                // Any running playback job is cancelled before the deck is reloaded.
                player.job?.cancel()
            }
            player.engine.setVolume(1.0f, deck)
            val engine: NativeAudioEngine = player.engine
            val loaded = engine.load(s, deck, i, PlayerController.loadFlags(engine.outputState()))
            // After a successful load, the scaled position is restored, engine speed returns to
            // 1.0, the play state is restored, and the new rate is stored.
            if (loaded) {
                player.engine.seek(deck, position)
                player.engine.setSpeed(1.0f, deck)
                player.engine.setPlaying(deck, wasPlaying)
                player.rate = k0
                player.notifyStateChanged()
                return true
            }
            // If loading fails, the current track is restarted via playTrack when the player is
            // active, or seekTo is used otherwise. Both paths report false.
            val track = player.tracks.getOrNull(player.currentIndex) as Track?
            if (track != null) {
                val resumeAt = (TimeUnits.framesToMillis(i, position) * k0).roundToLong()
                if (active) {
                    player.playTrack(track, resumeAt)
                    return false
                }
                player.seekTo(resumeAt)
                return false
            }
        }
        return false
    }

    /** Resets the rate to 1.0 and either restarts the current track or reloads [s] on the active deck. */
    fun playAtOffset(i: Int, s: String?) {
        val player = delegate as PlayerController
        if (!player.released) {
            val deck = player.activeDeck()
            // The engine position is converted to milliseconds and multiplied by the current rate,
            // and only then is the rate reset.
            val position = (TimeUnits.framesToMillis(i, player.engine.position(deck)) * player.rate).roundToLong()
            val wasPlaying = player.engine.isPlaying(deck)
            player.rate = 1.0
            val track = player.tracks.getOrNull(player.currentIndex) as Track?
            if (track != null) {
                // With no new source and an active player, the current track restarts at the
                // computed position. Without a current track nothing happens, even when s is
                // given.
                if (s == null && player.isActive()) {
                    player.playTrack(track, position)
                    return
                }
                val sampleRate = player.sampleRate()
                if (s != null) {
                    val engine: NativeAudioEngine = player.engine
                    if (engine.load(s, deck, sampleRate, PlayerController.loadFlags(engine.outputState()))) {
                        // Milliseconds are converted back to frames. For example, 1500 at a sample
                        // rate of 48000 gives 72000.
                        player.engine.seek(deck, position * sampleRate / 1000L)
                        player.engine.setPlaying(deck, wasPlaying)
                        player.notifyStateChanged()
                    }
                }
            }
        }
    }

    fun toViewStructure(): ViewStructure {
        return delegate as ViewStructure
    }
}
