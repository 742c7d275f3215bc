// SuspendLambda and its continuation plumbing are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.BroadcastReceiver
import android.graphics.Rect
import android.net.Uri
import android.view.ScrollCaptureSession
import com.garmetix.core.co.work.CoMessageReceiver
import com.garmetix.plugin.api.DownloadFailedException
import com.garmetix.plugin.api.DownloadedAudio
import com.garmetix.plugin.api.ImportedTrack
import com.garmetix.plugin.api.TrackMetadata
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A single SuspendLambda class holding many suspending bodies, one of which is picked by
 * caseIndex. invokeSuspend branches on that byte, and each branch casts first, second, third and
 * fourth to the types it expects, so the values passed for an index must match its branch or a
 * cast fails. Each branch is a small state machine: the first pass starts one suspending call, and
 * if that call suspends, the coroutine runtime calls invokeSuspend again with the outcome. first
 * and second are var so a branch can keep values across that suspension.
 */
class SuspendTask3(
    var first: Any?, var second: Any?, val third: Any?, val fourth: Any?,
    completion: Continuation<Any?>?,
    val caseIndex: Byte
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * False on the first pass through invokeSuspend and true once a branch has started its
     * suspending call. A later pass with resumed true reads the outcome from the result argument
     * instead of starting the call again. Branches set it just before starting the call, so any
     * later pass, however soon it comes, sees true.
     */
    var resumed: Boolean = false

    /**
     * Leaves first null. create uses this for cases 5, 8, 9, 11 and 13, and for 5, 8 and 9 it then
     * stores the lambda's first argument in first.
     */
    constructor(second: Any?, third: Any?, fourth: Any?, completion: Continuation<Any?>?, caseIndex: Byte) :
        this(null, second, third, fourth, completion, caseIndex)

    /**
     * Leaves first and second null. create uses this for cases 14, 16, 17 and any other index,
     * then stores the lambda's first argument in second.
     */
    constructor(third: Any?, fourth: Any?, completion: Continuation<Any?>?, caseIndex: Byte) :
        this(null, null, third, fourth, completion, caseIndex)

    /**
     * Builds the fresh instance that one invocation runs, with resumed false, carrying over the
     * captured values and choosing per case where the invocation argument goes. Cases 0 to 17 keep
     * their index; any other index is rewritten to 18, which always takes the final else branch of
     * invokeSuspend, where second is read as a CoroutineScope.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (caseIndex) {
            // For example, case 9 invoked with a CoroutineScope gets it in first, and its branch
            // passes that scope on to the client call.
            5.toByte(), 8.toByte(), 9.toByte() ->
                SuspendTask3(second, third, fourth, continuation, caseIndex).also { it.first = value }
            // These two cases ignore value and start with first null; case 11 fills first itself
            // before suspending.
            11.toByte(), 13.toByte() ->
                SuspendTask3(second, third, fourth, continuation, caseIndex)
            // Here value lands in second, and each of these branches reads it as a CoroutineScope.
            14.toByte(), 16.toByte(), 17.toByte() ->
                SuspendTask3(third, fourth, continuation, caseIndex).also { it.second = value }
            // All four captured values are copied unchanged, and value is dropped.
            0.toByte(), 1.toByte(), 2.toByte(), 3.toByte(), 4.toByte(), 6.toByte(), 7.toByte(),
            10.toByte(), 12.toByte(), 15.toByte() ->
                SuspendTask3(first, second, third, fourth, continuation, caseIndex)
            else ->
                SuspendTask3(third, fourth, continuation, 18).also { it.second = value }
        }
    }

    /**
     * Each call builds a separate copy through create and runs it from the start with a successful
     * Unit result. This instance's own fields and resumed flag are not changed by the run, so it
     * can be invoked again. p2 must be the caller's continuation. The return is either the
     * branch's value or COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as SuspendTask3).invokeSuspend(Result.success(Unit))

    /**
     * Entry point for both the first pass and every resumption. A branch returns
     * COROUTINE_SUSPENDED when its call suspended, and otherwise its final value, which is Unit
     * for most branches. In branches with cleanup or error handling, the resumed pass checks the
     * result inside the try, so a delivered failure goes through that handling.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            // Animates mediaPlayer toward trackId with the value held in third. It then passes
            // mediaPlayer.currentValue() to the function held in fourth, when that function is not
            // null. The callback runs both when the animation finished at once and after a
            // resumption.
            0.toByte() -> {
                val trackId = first
                val mediaPlayer = second as AnimatableValue<Any?, *>
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    if (!resumed) {
                        Logger3.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    // When the target already equals trackId, the branch ends with Unit, starting
                    // no animation and skipping the callback.
                    if (trackId == mediaPlayer.targetValue.value) {
                        return Unit
                    }
                    val initialValue = (third as ut3<*>).value as ConstraintEvent
                    resumed = true
                    if (callSuspending { mediaPlayer.animateTo(trackId, initialValue) } == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                ((fourth as ut3<*>).value as ((Any?) -> Any?)?)?.invoke(mediaPlayer.currentValue())
                return Unit
            }
            // Collects every event of messageLink.events() into an EventCollector2 built from the
            // shared reference, flag, link and manager. The branch completes with Unit only when
            // that collection finishes.
            1.toByte() -> {
                val messageLink = first as MessageLink
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val flow: Flow<*> = messageLink.events()
                    val reference = second as AtomicReference<*>
                    val flag = third as AtomicBoolean
                    val manager = fourth as LinkSessionManager
                    val internalCollector = EventCollector2(reference, flag, messageLink, manager)
                    resumed = true
                    if (callSuspending { flow.collect(internalCollector) } == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                return Unit
            }
            // Sends text, together with the two strings from third and fourth, through the manager
            // and completes with Unit; nothing from the send is returned.
            2.toByte() -> {
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val manager = first as LinkSessionManager
                    val text = second as String
                    val wSock = third as String
                    val wSock2 = fourth as String
                    resumed = true
                    if (callSuspending { manager.sendText(text, wSock, wSock2) } == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                return Unit
            }
            // Sends the image at imageUri with its text and MIME type. The call's Boolean outcome
            // comes either straight from the call or, after a suspension, from result.
            3.toByte() -> {
                val coroutineSuspended = COROUTINE_SUSPENDED
                val hasSent: Any?
                if (resumed) {
                    throwOnFailure(result)
                    hasSent = result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val manager = first as LinkSessionManager
                    val text = second as String
                    val imageUri = third as Uri
                    val mimeType = fourth as String
                    resumed = true
                    hasSent = callSuspending { manager.sendImage(text, imageUri, mimeType) }
                    if (hasSent == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                // A false outcome only logs a warning, and the branch still completes with Unit,
                // so the caller sees no failure.
                if (!(hasSent as Boolean)) {
                    DebugLog.log('W', "couldn't send a photo: not a picture this phone can read", null)
                }
                return Unit
            }
            // Builds a Moment from the chat message, with the track from third and the string from
            // fourth, and sends it through the manager.
            4.toByte() -> {
                val message = second as ChatMessage
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val manager = first as LinkSessionManager
                    // message.position!! throws a NullPointerException for a message without a
                    // position before resumed is set, so that failure escapes from the first pass
                    // with nothing sent.
                    val msg = Moment(
                        message.id,
                        third as Track,
                        message.position!!,
                        fourth as String,
                        message.timestamp,
                        message.note
                    )
                    resumed = true
                    if (callSuspending { manager.sendMoment(msg) } == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                return Unit
            }
            // Uploads file through the link with a ProgressReporter built over fileRelay and
            // mediaRef. Whatever sendFile yields becomes the lambda's own result, so this branch's
            // value is not Unit.
            5.toByte() -> {
                val mediaRef = fourth as MediaRef
                val fileRelay = third as FileRelay
                val file = first as File
                val coroutineSuspended = COROUTINE_SUSPENDED
                val result2: Any?
                if (resumed) {
                    throwOnFailure(result)
                    result2 = result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val media = second as MessageLink
                    // The identifier is "m:" followed by the ref id, so an id of 42 gives "m:42";
                    // mediaRef.size goes along as the second argument.
                    val conversationId = "m:" + mediaRef.id
                    val thumbHint = mediaRef.size
                    val reporter = ProgressReporter(fileRelay, mediaRef, 1)
                    // Writing file back into first keeps it in a field across the suspension; the
                    // resumed pass reads first again as the same File.
                    first = file
                    resumed = true
                    result2 = callSuspending { media.sendFile(conversationId, thumbHint, file, reporter) }
                    if (result2 == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                return result2
            }
            // Runs the receiver's work for one broadcast under an 8000 ms limit, then acknowledges
            // action through receiver.co. Once the work has started, every way out of the branch
            // except suspension calls pendingResult.finish(): after a failure in the wait, after a
            // failure in the acknowledgement, and after success. A suspension returns before
            // finish, so the broadcast stays open until the resumed pass completes.
            6.toByte() -> {
                val pendingResult = third as BroadcastReceiver.PendingResult
                val action = second as String
                val receiver = first as CoMessageReceiver
                val coroutineSuspended = COROUTINE_SUSPENDED
                var link: LinkSessionManager? = null

                if (resumed) {
                    try {
                        throwOnFailure(result)
                    } catch (t: Throwable) {
                        pendingResult.finish()
                        throw t
                    }
                } else {
                    throwOnFailure(result)
                    try {
                        val intent = fourth as String
                        val block = ImportWorkerScope(receiver, action, intent, null, 8)
                        resumed = true
                        if (callSuspending {
                                // withTimeoutOrNull returns null after 8000 ms instead of
                                // throwing. That value is not examined, so a timed-out block still
                                // goes on to the acknowledgement.
                                withTimeoutOrNull(8000L, block as suspend CoroutineScope.() -> Any?)
                            } === coroutineSuspended) {
                            return coroutineSuspended
                        }
                    } catch (t: Throwable) {
                        pendingResult.finish()
                        throw t
                    }
                }

                // Failures from reading receiver.co or from acknowledge still finish the broadcast
                // before they propagate.
                try {
                    link = receiver.co
                    link.acknowledge(action)
                } catch (t: Throwable) {
                    pendingResult.finish()
                    throw t
                }
                pendingResult.finish()
                return Unit
            }
            // Converts the Rect from third into a Density2 with the same left, top, right and
            // bottom, asks the controller to capture that area of session, and turns the captured
            // area back into a rect with Preconditions2.toRect for the Consumer in fourth. For
            // example, Rect(0, 0, 100, 400) goes in as Density2(0, 0, 100, 400).
            7.toByte() -> {
                val coroutineSuspended = COROUTINE_SUSPENDED
                val result2: Any?
                if (resumed) {
                    throwOnFailure(result)
                    result2 = result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val controller = first as ScrollCaptureController
                    val session = second as ScrollCaptureSession
                    val rect = third as Rect
                    val bounds = Density2(rect.left, rect.top, rect.right, rect.bottom)
                    resumed = true
                    result2 = callSuspending { controller.captureArea(session, bounds) }
                    if (result2 == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                // The captured value must be a Density2 on both the immediate and the resumed
                // path, or the cast throws before the consumer is called.
                val composeViewportDensity = result2 as Density2
                (fourth as Consumer<Any?>).accept(Preconditions2.toRect(composeViewportDensity))
                return Unit
            }
            // Wraps context, dispatcher and orientation in a BreakCallback with the trailing
            // argument 5 and passes it to the provider's suspending invoke. The provider's result
            // is dropped, and the branch completes with Unit.
            8.toByte() -> {
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val context = first as ShareCallbackType
                    val provider = second as TaskLambda2
                    val dispatcher = third as ScopedLaunchState
                    val orientation = fourth as e74
                    val env = BreakCallback(context, dispatcher, orientation, 5)
                    resumed = true
                    if (callSuspending { provider.invoke(env) } == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                return Unit
            }
            // Computes one velocity component and passes it, together with the scope from first,
            // to quick.onStop.
            9.toByte() -> {
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val scope = first as CoroutineScope
                    val quick = second as ScopedLaunchState
                    val client = quick.onStop
                    // The velocity from third is multiplied by -1f when quick.reversed is true and
                    // by 1f otherwise, so a reversed state flips the sign before the component is
                    // picked.
                    val velocity = PxVelocity.times((third as Moment2).velocity, if (quick.reversed) -1f else 1f)
                    val orientation = fourth as e74
                    // e74.Vertical selects PxVelocity.y of the scaled velocity; any other
                    // orientation selects PxVelocity.x.
                    val value = if (orientation == e74.Vertical) PxVelocity.y(velocity) else PxVelocity.x(velocity)
                    resumed = true
                    if (callSuspending { client.invoke(scope, value) } == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                return Unit
            }
            // Runs an EngineRequestTask, built from the player's engine and the three strings, on
            // Dispatchers.IO through withContext, and returns the task's result as the lambda's
            // result.
            10.toByte() -> {
                // Starts as COROUTINE_SUSPENDED and is replaced only when the call finishes
                // without suspending, so the single return serves both outcomes. On the resumed
                // pass it holds the delivered result.
                var coroutineSuspended2: Any? = COROUTINE_SUSPENDED
                if (resumed) {
                    throwOnFailure(result)
                    coroutineSuspended2 = result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val engine = (first as PlaylistPlayer).engine
                    val keyHex = second as String
                    val song = third as String
                    val crop = fourth as String
                    resumed = true
                    val task = EngineRequestTask(keyHex, engine, song, crop, null)
                    val result3 = callSuspending {
                        withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?)
                    }
                    if (result3 != coroutineSuspended2) {
                        coroutineSuspended2 = result3
                    }
                }
                return coroutineSuspended2
            }
            // Stores a downloaded audio file in the media store and returns an ImportedTrack for
            // it. Once the first-pass result check has passed, downloaded.file is deleted on each
            // way out except suspension: after any failure, after a failed final conversion, and
            // after success. A suspension returns before deletion and leaves it to the resumed
            // pass.
            11.toByte() -> {
                val info = fourth as TrackMetadata
                val mediaStore = (third as StoredTrackHolder).mediaStore
                val downloaded = second as DownloadedAudio
                val coroutineSuspended = COROUTINE_SUSPENDED
                val result2: Any?
                if (resumed) {
                    val storedTrack = first as StoredTrack?
                    try {
                        throwOnFailure(result)
                        result2 = result.getOrNull()
                    } catch (error: Throwable) {
                        downloaded.file.delete()
                        throw error
                    }
                } else {
                    throwOnFailure(result)
                    try {
                        // A missing file, or one of length 0, ends the import with
                        // DownloadFailedException("Nothing was downloaded", true) before anything
                        // is inserted; the catch below still deletes the file.
                        if (!downloaded.file.isFile || downloaded.file.length() == 0L) {
                            throw DownloadFailedException("Nothing was downloaded", true)
                        }
                        val file = downloaded.file
                        val displayName = MediaStoreWriter.buildDisplayName(info, "mp3")
                        val mimeType = "audio/mpeg"
                        // The display name is built from info with the "mp3" extension and the
                        // type "audio/mpeg". An insert yielding null becomes a
                        // DownloadFailedException with false as its second argument.
                        val intoMusic = mediaStore.insert(file, displayName, mimeType, mediaStore.collection)
                            ?: throw DownloadFailedException("Could not save into the Music folder", false)
                        // The inserted entry is kept in first so it survives the suspension of
                        // finishImport.
                        first = intoMusic
                        resumed = true
                        result2 = callSuspending { mediaStore.finishImport(intoMusic, info, "audio/mpeg") }
                        if (result2 == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    } catch (error: Throwable) {
                        downloaded.file.delete()
                        throw error
                    }
                }
                // finishImport must yield a QueuedResult, whose id and uri become the
                // ImportedTrack. A failing cast still deletes the file before rethrowing.
                val track: ImportedTrack
                try {
                    val result = result2 as QueuedResult
                    track = ImportedTrack(result.id, result.uri)
                } catch (error: Throwable) {
                    downloaded.file.delete()
                    throw error
                }
                downloaded.file.delete()
                return track
            }
            // Looks up trackId in the repository. If it is still the current entry and has a local
            // path, the branch stops pending playback work and starts the monitor listening to
            // that file.
            12.toByte() -> {
                val entry = third as Entry
                val trackId = second as Long
                val autoDj = first as AutoDjController
                val localStore = autoDj.localStore
                val coroutineSuspended = COROUTINE_SUSPENDED
                val result2: Any?
                if (resumed) {
                    throwOnFailure(result)
                    result2 = result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val repository = autoDj.repository
                    val victorySurface = trackId
                    resumed = true
                    result2 = callSuspending { repository.findTrack(victorySurface) }
                    if (result2 == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                val songBundle = result2 as IdPair?
                val localPath = songBundle?.path
                // The lookup result is dropped when autoDj.currentTrack no longer holds an entry
                // whose id equals trackId, so a lookup that completes after the current entry
                // changed starts nothing.
                if ((autoDj.currentTrack.value as Entry).id != trackId) {
                    return Unit
                }
                // A found track without a path, or no track at all, only sets the user message;
                // nothing is stopped or started.
                if (localPath == null) {
                    autoDj.message.value = "Only songs on this phone can be played unplugged"
                    return Unit
                }
                // Clearing pending, cancelling the scheduler and stopping an active localStore all
                // happen before monitor.start is called.
                autoDj.pending = null
                autoDj.scheduler.cancel()
                if (localStore.isActive()) localStore.stop(true)
                val monitor = autoDj.monitor
                // An empty title falls back to "this song". That label is both the monitor's start
                // label and the artist argument of ListenTask.
                val artist = entry.title.ifEmpty { "this song" }
                val title = entry.subtitle
                val album = entry.time
                val recordingId = fourth as File
                val canonical = File(localPath)
                // canonicalPath can throw an IOException; the raw localPath is used instead, so
                // the origin key is still built.
                val safePath = runCatching { canonical.canonicalPath }.getOrElse { localPath }
                val size = canonical.length()
                val modified = canonical.lastModified()
                // The key joins "file", the path, the length and the modification time with "|",
                // for example "file|/m/a.mp3|4096|1000". For a file that does not exist,
                // java.io.File reports 0 for both length and modification time.
                val origin = "file|" + safePath + "|" + size + "|" + modified
                val emittedType = monitor.mode.value
                monitor.start(artist, MonitorStatus.Listening, ListenTask(monitor, origin, emittedType, localPath, artist, title, album, recordingId, null))
                return Unit
            }
            // Builds a search request from the song and the hint and returns the fetch result
            // directly, which is COROUTINE_SUSPENDED when the fetch suspends.
            13.toByte() -> {
                return if (resumed) {
                    throwOnFailure(result)
                    result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val builder = ma2()
                    builder.d(null, "https://lrclib.net/api/search")
                    val httpBuilder = builder.b().h()
                    val songHintPath = third as String
                    val rawSong = fourth as String
                    // With a blank hint, the song is passed with "q" alone. Otherwise the song is
                    // passed with "track_name" and the hint with "artist_name".
                    if (songHintPath.isBlank()) {
                        httpBuilder.a("q", rawSong)
                    } else {
                        httpBuilder.a("track_name", rawSong)
                        httpBuilder.a("artist_name", songHintPath)
                    }
                    val request = httpBuilder.b()
                    val source = second as SearchSource
                    val client = source.client
                    val url = request.h
                    val callback = Callback6(source, 1)
                    resumed = true
                    // The fetch goes through the client of the SearchSource in second, with a
                    // Callback6 built over that source.
                    callSuspending { client.fetch(url, LyricsProvider.LRCLIB, callback) }
                }
            }
            // Moves the batcher to counter.value, with the scope from second saved in first and
            // second. Any exception from the move or from its resumption is caught, and the branch
            // still completes with Unit.
            14.toByte() -> {
                val counter = third as MutableSnapshotState<Int>
                val scope = second as CoroutineScope
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    val savedScope = first as CoroutineScope?
                    try {
                        throwOnFailure(result)
                    } catch (error: Throwable) {
                        // failures are ignored
                    }
                } else {
                    throwOnFailure(result)
                    // A negative counter ends the branch at once without touching the batcher.
                    if (counter.value < 0) {
                        return Unit
                    }
                    val batcher = fourth as Batcher
                    try {
                        val count = counter.value.coerceAtLeast(0)
                        second = scope
                        first = scope
                        resumed = true
                        if (callSuspending { batcher.moveTo(count) } == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    } catch (error: Throwable) {
                        // failures are ignored
                    }
                }
                return Unit
            }
            // Looks up query in the tag store of the host, which must be an AutoDjController, and
            // writes the outcome into the state holders in third and fourth.
            15.toByte() -> {
                val coroutineSuspended = COROUTINE_SUSPENDED
                val found: Any?
                if (resumed) {
                    throwOnFailure(result)
                    found = result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val host = (first as LinkSessionManagerHost).host
                    val query = second as String
                    resumed = true
                    found = callSuspending { (host as AutoDjController).tagStore.lookup(query) }
                    if (found == coroutineSuspended) {
                        return coroutineSuspended
                    }
                }
                // A null lookup result sets the value in fourth to true only while third still
                // holds null, so tags found earlier are kept. A non-null list replaces the value
                // in third.
                val tags = found as List<*>?
                if (tags == null) {
                    val trackState = third as ut3<Any?>
                    if (trackState.value == null) (fourth as ut3<Any?>).value = true
                } else {
                    (third as ut3<Any?>).value = tags
                }
                return Unit
            }
            // Starts ChannelHost as an async job on scope, in the context read from
            // broadcast.owner.workContext. It attaches that job to finalIntent through
            // MediaUtil.attach and awaits the deferred that attach returns; the awaited value is
            // the lambda's result.
            16.toByte() -> {
                val finalIntent = fourth as Session2
                val broadcast = third as ContextHolder
                val scope = second as CoroutineScope
                val coroutineSuspended = COROUTINE_SUSPENDED
                return if (resumed) {
                    throwOnFailure(result)
                    result.getOrNull()
                } else {
                    throwOnFailure(result)
                    // The value stored in workContext must be a CoroutineContext, or the cast
                    // fails before any job starts.
                    val query = broadcast.owner.workContext.value as CoroutineContext
                    val pipeline = ChannelHost(broadcast, finalIntent, null, 1)
                    val rankedBundle = scope.async(query, block = pipeline as suspend CoroutineScope.() -> Any?)
                    val surrogate = MediaUtil.attach(finalIntent, rankedBundle).deferred()
                    // The scope and the async job are kept in second and first across the wait for
                    // the deferred.
                    second = scope
                    first = rankedBundle
                    resumed = true
                    val intent = callSuspending { surrogate.await() }
                    if (intent != coroutineSuspended) {
                        return intent
                    }
                    return coroutineSuspended
                }
            }
            // Calls the engine of the ControlStateStore with the state's enabled, start and end
            // values. As in case 14, exceptions from the call or its resumption are caught, and
            // the branch completes with Unit.
            17.toByte() -> {
                val scope = second as CoroutineScope
                val coroutineSuspended = COROUTINE_SUSPENDED
                if (resumed) {
                    val savedScope = first as CoroutineScope?
                    try {
                        throwOnFailure(result)
                    } catch (error: Throwable) {
                        // failures are ignored
                    }
                } else {
                    throwOnFailure(result)
                    val player = third as ControlStateStore
                    val state = fourth as ControlState
                    try {
                        val audioEngine = player.engine
                        val incomingLevels = state.enabled
                        val mode__ = state.start
                        val telemetryCallback = state.end
                        second = scope
                        first = scope
                        resumed = true
                        if (callSuspending { audioEngine.update(incomingLevels, mode__, telemetryCallback) } == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    } catch (error: Throwable) {
                        // failures are ignored
                    }
                }
                return Unit
            }
            else -> {
                // Loads a list for artist through the loader of the MatchCache in third and
                // returns it wrapped in kotlin.Result, so the lambda's value is a Result rather
                // than a bare list. Failures from the resumption, from the loader or from the List
                // cast come back as Result.failure instead of propagating.
                val scope = second as CoroutineScope
                val coroutineSuspended = COROUTINE_SUSPENDED
                val result2: Any?
                if (resumed) {
                    val scope2 = first as CoroutineScope?
                    try {
                        throwOnFailure(result)
                    } catch (error: Throwable) {
                        return kotlin.Result.failure<List<*>>(error)
                    }
                    result2 = result.getOrNull()
                } else {
                    throwOnFailure(result)
                    val aLbum = third as MatchCache
                    val artist = fourth as String
                    try {
                        val loader = aLbum.loader
                        second = scope
                        first = scope
                        resumed = true
                        result2 = callSuspending { loader.invoke(artist) }
                        if (result2 == coroutineSuspended) {
                            return coroutineSuspended
                        }
                    } catch (error: Throwable) {
                        return kotlin.Result.failure<List<*>>(error)
                    }
                }
                // A value that is not a List makes the cast throw, and that throw becomes
                // Result.failure here.
                return try {
                    kotlin.Result.success(result2 as List<*>)
                } catch (error: Throwable) {
                    kotlin.Result.failure<List<*>>(error)
                }
            }
        }
    }

    // Runs one suspending call with this lambda as its continuation; yields COROUTINE_SUSPENDED when it suspends.
    private fun callSuspending(block: suspend () -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(this)

    /**
     * Rethrows the exception carried by a failed Result and does nothing for a successful one.
     * Each branch calls it before starting its call or reading the call's value, so a failure
     * delivered on resumption surfaces there.
     */
    private fun throwOnFailure(result: Result<Any?>) {
        result.exceptionOrNull()?.let { throw it }
    }
}
