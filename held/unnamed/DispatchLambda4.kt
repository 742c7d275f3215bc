/*
 * Holds many unrelated callback bodies behind one Function1, each reading the two captures and the
 * argument as the types it expects. The bodies cover UI drawing and layout, database inserts,
 * media setup, message retries, HTTP decoding and podcast-browser navigation. Casts happen only at
 * invoke time, so a mismatched capture fails with ClassCastException then, not at construction.
 * Every opcode from 0 to 28 returns inside its branch; any other value falls through to the
 * episode-browser handler at the end.
 */
package unnamed

import android.content.Context
import android.media.MediaExtractor
import android.net.Uri
import android.util.Log
import com.garmetix.playback.DylaPlaybackService
import com.garmetix.plugin.api.PodcastCategory
import java.io.IOException
import java.util.concurrent.CompletableFuture
import kotlin.enums.EnumEntries
import kotlin.jvm.internal.Ref
import kotlin.text.MatchResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.future.FutureKt
import kotlinx.coroutines.launch

// Shared two-capture lambda; the opcode picks which body runs on invoke.
class DispatchLambda4(val firstCapture: Any?, val secondCapture: Any?, val opcode: Byte) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (opcode.toInt()) {
                0 -> {
                    val e = firstCapture as MenuAction
                    val n = secondCapture as PositionProvider
                    val xe = p1 as V48Persisted
                    // The provider is set before updatePosition so that the position is computed
                    // from it; the V48Persisted argument is cast but never read.
                    e.setPositionProvider(n)
                    e.updatePosition()
                    return DisposableResult(0.toByte())
                    }
                1 -> {
                    val e = firstCapture as ComposeNodeFactory
                    val n = secondCapture as Modifier3
                    val i = p1 as Modifier3
                    // The argument is the receiver of combine and the captured modifier is its
                    // parameter; the combined result goes to the node factory.
                    e.applyModifier(i.combine(n))
                    return Unit
                    }
                2 -> {
                    val e = firstCapture as Set<*>
                    val n = secondCapture as Function1<String, Unit>
                    val i = p1 as Int
                    // The Int is looked up in the set as it is, and only values not already
                    // present are reported, as their decimal string, so 5 becomes "5".
                    if (!e.contains(i)) {
                        n.invoke(i.toString())
                    }
                    return Unit
                    }
                3 -> {
                    val e = firstCapture as MeasuredNode
                    val n = secondCapture as Function1<Int, Unit>?
                    val n1 = p1 as OffsetValue
                    // map the pointer position to a cell of an 8x8 grid (row * 8 + column)
                    val i = (java.lang.Float.intBitsToFloat((n1.packedValue and 0xffffffffL).toInt()) /
                                ((0xffffffffL and (e as PointerNode).size).toInt() / 8)
                                ).toInt().coerceIn(0, 7) * 8 +
                            (java.lang.Float.intBitsToFloat((n1.packedValue shr 32).toInt()) /
                                        (((e as PointerNode).size shr 32).toInt() / 8)
                                ).toInt().coerceIn(0, 7)
                    // Low 32-bit halves of the position and size give the row and high halves give
                    // the column. With a 400×400 node each cell is 50 px, so a pointer at 120
                    // (high) and 260 (low) gives row 5, column 2, index 42. Negative or oversized
                    // positions are clamped to 0–7. Without a callback the index is computed and
                    // dropped.
                    if (n != null) {
                        n.invoke(i)
                        return Unit
                    }
                    return Unit
                    }
                4 -> {
                    val e = firstCapture as String
                    val n = secondCapture as DylaPlaybackService
                    val t = p1 as MediaExtractor
                    if (!e.startsWith("content://") && !e.startsWith("file://")) {
                        t.setDataSource(e)
                        return Unit
                    }
                    t.setDataSource(n, Uri.parse(e), null as Map<String, String>?)
                    return Unit
                    }
                5 -> {
                    val e = firstCapture as AwaitingNode
                    val n = secondCapture as AwaitState
                    val ao = p1 as ReleaseSignal
                    // The pending handle is cancelled and cleared, then the stored completion is
                    // completed with Unit and cleared. Because both fields end up null, a second
                    // invoke finds nothing to cancel or complete.
                    val re = e.pendingHandle
                    if (re != null) {
                        re.cancel()
                    }
                    e.pendingHandle = null
                    val ke = n.completion
                    if (ke != null) {
                        ke.complete(Unit)
                    }
                    n.completion = null
                    return Unit
                    }
                6 -> {
                    val e = firstCapture as ScheduleContent
                    // The Int argument indexes the captured enum entries, so an index outside them
                    // throws. The chosen option's name is stored under "frequency" before the
                    // schedule is reapplied and synced.
                    val es1 = (secondCapture as EnumEntries<*>).get(p1 as Int) as ScheduleOption
                    val b = e.store
                    b.prefs.edit().putString("frequency", es1.name).apply()
                    b.applySchedule()
                    ScheduleStore.sync(b, null, 3)
                    return Unit
                    }
                7 -> {
                    val e = firstCapture as OutlineHolder
                    val n = secondCapture as FillBrush
                    val as1 = p1 as ContentDrawer
                    // Content is drawn first so that the outline, filled with the captured brush,
                    // is painted over it.
                    as1.drawContent()
                    DrawScope2.drawOutline(as1, e.outline, n, 0f, null, 60)
                    return Unit
                    }
                8 -> {
                    // The Throwable argument, null or not, is ignored; the entry is always
                    // unregistered from the layer's registry.
                    val e = firstCapture as LayerRef
                    val n = secondCapture as RegistryEntry
                    val q = p1 as Throwable?
                    (e.registry as EntryRegistry).unregister(n)
                    return Unit
                    }
                9 -> {
                    val e = firstCapture as SessionViewModel
                    val n = secondCapture as String
                    val s1 = p1 as String
                    val b = e.manager
                    // find the session matching n
                    val playing = b.sessions.value.firstOrNull { it.id == n }
                    // Nothing happens unless the session, the message and its media are all found.
                    if (playing != null) {
                        // find the message matching s1
                        val messages = b.messageStore.channel(n).messages
                        val msg = messages.asStateFlow().value.firstOrNull { it.id == s1 }
                        if (msg != null) {
                            val media = msg.media
                            if (media != null) {
                                // drop the placeholder entry for this media, then retry it
                                val failed = b.deliveries
                                val mid = media.id
                                var f: MutableStateFlow<Map<String, Any?>> = failed.statuses
                                // Each pass reads a fresh snapshot and retries if another writer
                                // changed the map before compareAndSet, so concurrent updates are
                                // not lost. The key is removed only when its value is exactly the
                                // Placeholder instance; otherwise the same map is written back.
                                while (true) {
                                    val value = f.value
                                    val map = if (value[mid] == Placeholder.instance) value - mid else value
                                    if (f.compareAndSet(value, map)) break
                                }
                                // Generated messages are re-run by launching a SessionTask in the
                                // manager's scope; other messages re-enqueue a copy of the media
                                // tagged "retry", passing 4000.
                                if (msg.isGenerated) {
                                    b.scope.launch(block = SessionTask(b, playing, msg, null, 3.toByte()))
                                } else {
                                    b.enqueue(playing, MediaRef.copyOf(media, 0, 0, 0L, null, null, 1023), "retry", 4000L)
                                }
                            }
                        }
                    }
                    return Unit
                    }
                10 -> {
                    val e = firstCapture as BarColors
                    val n = secondCapture as FloatState
                    val rf = p1 as DrawScope2
                    // The high 32 bits of size hold the width and the low bits hold the height.
                    // The fill is scale × width, so scale 0.4 on a 200×8 area fills 80.
                    val width = java.lang.Float.intBitsToFloat((rf.size() shr 32).toInt())
                    val scale = n.current()
                    val filled = scale * width
                    val brushColor = ColorUtil.withAlpha(e.trackColor, 0.25f)
                    val brushRadius = rf.size()
                    val brushCenter = java.lang.Float.intBitsToFloat((rf.size() and 0xffffffffL).toInt()) / 2f
                    // The track covers the full size in trackColor at 25% alpha. The packed pair
                    // after the size repeats half the height in both halves, 4 for a bar 8 tall,
                    // which rounds the ends fully.
                    DrawScope2.drawRoundRect(rf, brushColor, 0L, brushRadius, java.lang.Float.floatToRawIntBits(brushCenter).toLong() shl 32 or (java.lang.Float.floatToRawIntBits(brushCenter).toLong() and 0xffffffffL), null, 242)
                    val c3 = e.fillColor
                    val n4 = java.lang.Float.intBitsToFloat((rf.size() and 0xffffffffL).toInt())
                    // The filled bar keeps the full height but takes the scaled width, packed with
                    // width high and height low. It is drawn after the track, so it sits on top.
                    val filledSize = java.lang.Float.floatToRawIntBits(filled).toLong() shl 32 or (java.lang.Float.floatToRawIntBits(n4).toLong() and 0xffffffffL)
                    val f2 = java.lang.Float.intBitsToFloat((rf.size() and 0xffffffffL).toInt()) / 2f
                    DrawScope2.drawRoundRect(rf, c3, 0L, filledSize, java.lang.Float.floatToRawIntBits(f2).toLong() shl 32 or (java.lang.Float.floatToRawIntBits(f2).toLong() and 0xffffffffL), null, 242)
                    return Unit
                    }
                11 -> {
                    val e = firstCapture as Function0<Unit>
                    val n = secondCapture as FloatState
                    val n1 = p1 as OffsetValue
                    // The callback fires only while the state is at most 1.01, a small margin over
                    // 1; the offset argument is ignored.
                    if (n.current() <= 1.01f) {
                        e.invoke()
                    }
                    return Unit
                    }
                12 -> {
                    val e = firstCapture as ChatMessage?
                    val n = secondCapture as String
                    val qb = p1 as MessageBuilder
                    val s1: String
                    // "a message" is the fallback both when there is no message and when textFor
                    // yields null, so the description always starts "Reply to", e.g. "Reply to a
                    // message".
                    s1 = if (e != null) {
                        val e2 = MessagePreview.textFor(e, n)
                        if (e2 != null) e2 else "a message"
                    } else {
                        "a message"
                    }
                    MessageTemplates.setDescription(qb, "Reply to ".plus(s1))
                    return Unit
                    }
                13 -> {
                    val e = firstCapture as IndexState
                    val n = secondCapture as MutableValue<Function0<Unit>>
                    val sVar = p1 as OffsetValue
                    (e as IndexStateImpl).setIndex(0)
                    // The index is reset to 0 first. The callback is read from the holder at
                    // invoke time, so a callback swapped in later is the one that runs.
                    n.value.invoke()
                    return Unit
                    }
                14 -> {
                    val e = firstCapture as LinkSessionManager
                    // The captured job is removed from the manager's active jobs whatever the
                    // cause argument holds, including null.
                    val n = secondCapture as Job
                    val cause = p1 as Throwable?
                    e.activeJobs.remove(n)
                    return Unit
                    }
                15 -> {
                    val capturedViewModel = firstCapture as SessionViewModel
                    val capturedSessionActions = secondCapture as Session
                    p1 as V48Persisted
                    val sessionId = capturedSessionActions.id
                    // The active id is assigned even when it is null. Opening the session and
                    // resuming media happen only for a non-null id that matches a known session.
                    capturedViewModel.manager.activeSessionId = sessionId
                    if (sessionId != null) {
                        capturedViewModel.manager.openSession(sessionId)
                        val tracker = capturedViewModel.manager.deliveries
                        val session = capturedViewModel.manager.sessions.value.find { it.id == sessionId }
                        if (session != null) {
                            // re-enqueue the last 30 pending media items that are neither tracked nor in progress
                            val pending = capturedViewModel.manager.messageStore.channel(sessionId).messages.asStateFlow().value
                                .filter { !it.isGenerated && it.media != null && !tracker.isTracked(it.media!!) && tracker.progress.value.get(it.media!!.id) == null }
                                .takeLast(30)
                            // Each chosen message is re-enqueued as a fresh media copy tagged
                            // "resume"; the string "4000" is parsed to 4000L. takeLast keeps list
                            // order, so the earliest of the 30 goes first, and with fewer than 30
                            // matches all are taken.
                            for (message in pending) {
                                val id = message.media!!
                                capturedViewModel.manager.enqueue(session, MediaRef.copyOf(id, 0, 0, 0L, null, null, 1023), "resume", "4000".toLong())
                            }
                        }
                    }

                    // A SessionEffectResult with the view model and tag 0 is returned on every
                    // path through this branch.
                    return SessionEffectResult(capturedViewModel, 0.toByte())
                    }
                16 -> {
                    val e = firstCapture as GameSession?
                    val n = secondCapture as TogetherState
                    val qb = p1 as MessageBuilder
                    // With a game session, Checks3.join gets "Back to ", the current game's title
                    // (possibly null), " with " and the partner's name; without one the text is
                    // "Play a game with " plus the name.
                    val s2 = if (e != null) {
                        Checks3.join("Back to ", e.currentGame()?.title, " with ", n.partnerName)
                    } else {
                        Strings.concat("Play a game with ", n.partnerName)
                    }
                    MessageTemplates.setDescription(qb, s2)
                    return Unit
                    }
                17 -> {
                    val e = firstCapture as LayoutNodeRef
                    val n = secondCapture as AnimatableValue<*, *>
                    val r = p1 as LayoutParamsSink
                    // With t as the animated value, rotation is t times the negated toPx(90f),
                    // alpha is 1 − t² and scale is 0.7 + 0.5t on both axes. So t = 0 gives alpha 1
                    // and scale 0.7, and t = 1 gives alpha 0 and scale 1.2.
                    val rotation = -e.toPx(90f)
                    r.setRotation((n.current() as Number).toFloat() * rotation)
                    val current = (n.current() as Number).toFloat()
                    r.setAlpha(1f - (n.current() as Number).toFloat() * current)
                    val v = (n.current() as Number).toFloat() * 0.5f + 0.7f
                    r.setScaleX(v)
                    r.setScaleY(v)
                    return Unit
                    }
                18 -> {
                    val e = firstCapture as ItemActions
                    val n = secondCapture as MutableValue<ChatMessage?>
                    val uri = p1 as Uri
                    (e.onAttachmentPicked as Function2<Uri, String?, Unit>).invoke(uri, n.value?.id)
                    // The picked Uri was passed with the held message's id, or null if none was
                    // held; clearing the holder keeps the next pick from reusing that message.
                    n.value = null
                    return Unit
                    }
                19 -> {
                    val e = firstCapture as RecordDao
                    val n = secondCapture as Record
                    val l = p1 as DelegateEvent
                    // The captured record is inserted through the DAO's insert adapter, with the
                    // event argument passed through.
                    e.insertAdapter.insert(l, n)
                    return Unit
                    }
                20 -> {
                    val e = firstCapture as ConnectionHolder
                    val n = secondCapture as PendingRequest
                    p1 as IOException
                    // The request is failed while holding the connection holder's monitor; the
                    // IOException itself is not passed on.
                    synchronized(e) { n.fail() }
                    return Unit
                    }
                21 -> {
                    val e = firstCapture as EntryDao
                    val n = secondCapture as EntryRecord
                    val l = p1 as DelegateEvent
                    e.entryAdapter.insert(l, n)
                    return Unit
                    }
                22 -> {
                    val e = firstCapture as EntryDao
                    val n = secondCapture as EntryLink
                    val l = p1 as DelegateEvent
                    // Unlike the other insert branches, this one returns the adapter's
                    // insertAndReturn result instead of Unit.
                    return e.linkAdapter.insertAndReturn(l, n)
                    }
                23 -> {
                    val e = firstCapture as InteractionTracker
                    val n = secondCapture as UiInteraction
                    val cause = p1 as Throwable?
                    e.remove(n)
                    return Unit
                    }
                24 -> return FutureKt.d(firstCapture as CompletableFuture<*>, secondCapture as Deferred<*>, p1 as Throwable?)
                25 -> {
                    val e = firstCapture as Ref.IntRef
                    val n = secondCapture as Ref.IntRef
                    val mr = p1 as MatchResult
                    // Returning an empty string lets this serve as a regex replace transform that
                    // deletes every match. The first IntRef keeps the start of the first match
                    // only, while it is still −1, and the second keeps the exclusive end of the
                    // latest match. Matches at 3..5 and 10..12 leave 3 and 13.
                    if (e.element == -1) {
                        e.element = mr.range.first
                    }
                    n.element = mr.range.last + 1
                    return ""
                    }
                26 -> {
                    val e = firstCapture as Context
                    val n = secondCapture as YtDlpDownloader
                    val ak = p1 as PluginInfo
                    return MediaDownloader(e, n, ak)
                    }
                27 -> {
                    val e = firstCapture as String
                    val n = secondCapture as ItunesLookup
                    val h = p1 as HttpResponse2
                    // The status code and search term are logged first. The body is decoded only
                    // for a successful response; a failed response or a null results field both
                    // yield an empty list.
                    Log.i("AppEnrich", "iTunes search → ${h.code} term=${e}")
                    val list = if (h.isSuccessful) {
                        val b = n.json
                        val s3 = h.body.string()
                        val deserialzed = b.decode(SearchResponse.serializer() as DecodeStrategy<*>, s3) as SearchResponse
                        deserialzed.results ?: emptyList<Nothing?>()
                    } else {
                        emptyList<Nothing?>()
                    }
                    return list
                    }
                28 -> {
                    val e = firstCapture as AutoDjController
                    val n = secondCapture as MutableValue<String>
                    val s1 = p1 as String
                    // The new text is stored and the selected page goes back to 0.
                    n.value = s1
                    e.selectedPage.value = 0
                    return Unit
                    }
                else -> {}
            }
            // Reached only for opcodes with no branch above. Here the argument is an index into
            // whichever list the current top mode shows.
            val e = firstCapture as EpisodePlayerViewModel
            val n = secondCapture as AutoDjController
            val intValue = p1 as Int

            val k1 = e.searchKind
            val o2 = e.podcastResults
            val j = e.submittedQuery
            val a = ModeLatest.instance
            val a1 = ReloadAction.instance
            val a2 = FetchAction.instance
            val a3 = RefreshAction.instance
            val a4 = ModeEpisodes.instance
            val a5 = ModeFollowing.instance

            e.selectIndex(intValue)
            // The top mode is read after selectIndex runs. modeStack must not be empty, because
            // last() throws on an empty list.
            val to = e.modeStack.value.last()

            val b: Boolean
            when {
                // With no mode, the index picks a home section and its key selects the mode to
                // open; any unknown key opens ReloadAction. getOrNull makes an out-of-range index
                // a no-op here and in the other list branches.
                to == NoModeAction.instance -> {
                    val orNull = e.homeSections.value.getOrNull(intValue)
                    if (orNull != null) {
                        e.navigate(when (orNull.key) {
                            "latest"     -> a
                            "search"     -> a2
                            "continue"   -> a4
                            "following"  -> a5
                            "trending"   -> a3
                            else         -> a1
                        })
                    }
                    b = false
                }
                // In the ReloadAction mode the index picks a category, and navigation carries its
                // id and title.
                to == a1 -> {
                    val categories = e.stateFor(to).categories.value
                    val orNull = categories.getOrNull(intValue) as PodcastCategory?
                    if (orNull != null) {
                        e.navigate(Category(orNull.id, orNull.title))
                    }
                    b = false
                }
                // This branch covers every mode except RefreshAction, ModeFollowing and Category,
                // which share the podcast-list branch at the end.
                to != a3 && to != a5 && to !is Category -> {
                    // Episode lists come from an EpisodeRequest, ModeLatest or ModeEpisodes.
                    // ModeEpisodes reads continueEpisodes and the others read their per-mode
                    // episode state. Only playFrom's result can make b true.
                    if (to is EpisodeRequest || to == a || to == a4) {
                        val episodeRefs = if (to == a4) {
                            e.continueEpisodes.value.map { it.first }
                        } else {
                            e.stateFor(to).episodes.value.map { it.first }
                        }
                        b = e.playFrom(intValue, episodeRefs)
                    } else {
                        // FetchAction is the only mode expected to reach this point; any other is
                        // logged as unreachable and null is returned instead of Unit.
                        if (to != a2) {
                            Logger3.unreachable()
                            return null
                        }
                        // Submitted-query results are used when the submitted query is not blank
                        // and either the trimmed current text equals it or there are no podcast
                        // results. For example, a submitted "jazz" with " jazz " typed uses them.
                        if (!j.value.isBlank() && (e.queryText.value.trim() == j.value || o2.value.isEmpty())) {
                            val ss = e.searchResultsFor(k1.value)
                            // For the first ActionKind entry the index selects from the podcast
                            // results and navigates; for any other kind, playback starts from the
                            // episode results.
                            if (k1.value == ActionKind.entries[0]) {
                                val orNull = ss.podcasts.value.getOrNull(intValue)
                                if (orNull != null) {
                                    e.navigate(EpisodeRequest(orNull))
                                }
                                b = false
                            } else {
                                b = e.playFrom(intValue, ss.episodes.value.map { it.first })
                            }
                        } else {
                            val orNull = o2.value.getOrNull(intValue)
                            if (orNull != null) {
                                e.navigate(EpisodeRequest(orNull))
                            }
                            b = false
                        }
                    }
                }
                else -> {
                    // ModeFollowing reads followedPodcasts; RefreshAction and Category read the
                    // podcasts in their per-mode state.
                    val podcastList = if (to == a5) e.followedPodcasts.value else e.stateFor(to).podcasts.value
                    val orNull = podcastList.getOrNull(intValue)
                    if (orNull != null) {
                        e.navigate(EpisodeRequest(orNull))
                    }
                    b = false
                }
            }

            // The player screen opens only after a successful playFrom, since every navigation
            // path leaves b false.
            if (b) {
                n.open(PlayerScreen.instance)
            }
            return Unit
    }
}
