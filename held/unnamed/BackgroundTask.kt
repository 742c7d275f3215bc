/*
 * Runs one of many unrelated deferred jobs, chosen by the kind byte, with up to three untyped
 * arguments that run() casts back to the types that branch expects. Callers must pass the
 * arguments in the order each branch reads them; a wrong type in any slot only fails with a
 * ClassCastException when run() executes. Several branches do blocking or preparing work on the
 * current thread and then post a follow-up task to a handler, so the result reaches the callback
 * on that handler's thread. The branches share no state with each other except through the objects
 * passed in and the counter, lock and object held on uo.
 */
package unnamed

import android.content.Context
import android.media.AudioTrack
import android.media.metrics.LogSessionId
import android.media.metrics.MediaMetricsManager
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.util.Log
import android.util.Pair
import android.view.ActionMode
import android.view.KeyEvent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * first, second and third mean different things for each kind and are not checked until run()
 * casts them.
 */
class BackgroundTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Byte,
) : Runnable {
    /**
     * owner is not stored; the instance becomes kind 0x07 with controller, command and extras in
     * that order.
     */
    constructor(owner: mi3, controller: if3, command: String, extras: Bundle?
    ) : this(controller, command, extras, 0x07.toByte())

    override fun run() {
        when (kind) {
            0x00.toByte() -> {
                val view = first as id
                val callback = second as jw5
                val closeable = third as ed

                // Keeps the floating action mode started on view.a; a null return means no mode
                // was started, so the closeable is closed at once.
                view.h = view.a.startActionMode(
                    ow1(callback), ActionMode.TYPE_FLOATING
                )
                if (view.h == null) {
                    closeable.close()
                }
            }

            0x01.toByte() -> {
                val track = first as AudioTrack
                val handler = second as Handler
                val listener = third as p63
                try {
                    // The finally block runs even if flush or release throws, so the listener
                    // notice and the reference count below are never skipped.
                    track.flush()
                    track.release()
                } finally {
                    // The listener is posted only while the handler's looper thread is still
                    // alive, because a post to a dead looper is not delivered.
                    if (handler.looper.thread.isAlive) {
                        handler.post(UnaryTask(0x05.toByte(), listener))
                    }
                    // uo.r counts current users of uo.q; the last one to finish shuts it down and
                    // clears it, under the lock uo.p so decrement and shutdown cannot interleave.
                    // Example: with r at 2, the first release leaves 1 and uo.q running; the
                    // second brings it to 0 and shuts it down.
                    synchronized(uo.p) {
                        if (--uo.r == 0) {
                            uo.q.shutdown()
                            uo.q = null
                        }
                    }
                }
            }

            0x02.toByte() -> {
                val source = first as ji
                val session = second as xj3
                val value = third as uv0
                id6.J(session.l, BinaryTask(source, value, 0x0B.toByte()))
            }

            // Kinds 0x03 and 0x04 forward an error or a size to the listener together with the a
            // and b values of the rh1 object.
            0x03.toByte() -> {
                val handler = first as rh1
                val listener = second as sh1
                val error = third as Exception
                listener.b(handler.a, handler.b, error)
            }

            0x04.toByte() -> {
                val setter = first as rh1
                val listener = second as sh1
                val size = third as sh
                listener.L(setter.a, setter.b, size)
            }

            0x05.toByte() -> {
                val context = first as Context
                val player = second as vr1
                val playerId = third as kh4

                // The metrics service can be absent, in which case no playback session is created
                // and only a log line is written.
                val mediaMetricsManager =
                    context.getSystemService(Context.MEDIA_METRICS_SERVICE) as MediaMetricsManager?
                val di = if (mediaMetricsManager != null) {
                    di3(context, mediaMetricsManager.createPlaybackSession()) } else { null }
                if (di == null) {
                    ly.O("ExoPlayerImpl", "MediaMetricsService unavailable.")
                } else {
                    val ms = player.s
                    ms.q.a(di)
                    val sessionId = di.d.sessionId
                    // The previous id on playerId.b.e goes through rf4.t and tf2.A before the new
                    // session id replaces it, all under playerId's lock so concurrent updates do
                    // not interleave.
                    synchronized(playerId) {
                        val mediaMetricsId = playerId.b.e as LogSessionId?
                        tf2.A(rf4.t(mediaMetricsId))
                        playerId.b.e = sessionId
                    }
                }
            }

            0x06.toByte() -> {
                val runner = first as KokoroRunner
                val model = second as KokoroModel
                val callback = third as PrepareCallback
                val r = try {
                    // Reference comparison: any other model object, even an equal one, releases
                    // the prepared engine.
                    if ((runner.preparedEngine?.model as KokoroModel?) !== model) {
                        runner.release()
                    }

                    // An engine is created only when none is held, so a model that is already
                    // prepared is reused.
                    if (runner.preparedEngine == null) {
                        runner.preparedEngine = KokoroEngineFactory.instance.create(runner.context, model)
                    }
                    null
                } catch (ex: Exception) {
                    runner.release()
                    if (ex is KokoroException) ex.reason
                    else "${model.name} could not be prepared" }
                // Success (null) and failure (message) are both posted as a kind 0x13 task, so the
                // callback always runs on runner.handler's thread.
                runner.handler.post(BinaryTask(callback, r, 0x13.toByte()))
            }

            0x07.toByte() -> {
                val controller = first as if3
                val command = second as String
                val extras = third as Bundle?
                controller.l0()
                val impl = controller.c
                val commands = if (impl.C()) impl.e0() else zc5.b
                // A command is sent only when it appears among the available commands with a equal
                // to 0 and b equal to the name, or when zq0.m accepts the name; otherwise nothing
                // happens.
                val found = commands.a.h_2().asSequence().find {
                    (it as yc5).a == 0 && it.b == command
                }
                if (found != null || zq0.m(command)) {
                    val yc = yc5(command, extras)
                    controller.l0()
                    // When impl.C() is false the command is not sent; a result from
                    // h8.E(dd5(-100)) takes its place, so the callback below still receives an
                    // outcome.
                    val m = if (impl.C()) impl.m0(yc, extras) else
                        h8.E(dd5(-100))
                    m.a(FutureCallbackTask(m, gk1(command, false), 0x00.toByte()), vb1.INSTANCE)
                }
            }

            0x08.toByte() -> {
                val holder = first as ri3
                val source = second as td2
                val periodId = third as yl3
                val collector = holder.c

                val periods = source.f()
                val mediaSource = collector.o
                val loadControl = collector.r

                // The period list always replaces b; the first period and periodId are stored only
                // for a non-empty list, so an empty list keeps the previous e and f.
                mediaSource.b = xd2.k(periods)
                if (!periods.isEmpty()) {
                    mediaSource.e = periods[0] as yl3
                    mediaSource.f = periodId
                }
                // d is built once from the current b, e and a; later runs keep it even when b
                // changes.
                if (mediaSource.d == null) {
                    val handler = ap0.d(loadControl, mediaSource.b as xd2,
                        mediaSource.e as yl3?, mediaSource.a as w16)
                    mediaSource.d = handler
                }

                mediaSource.h(loadControl.Q())
            }

            0x09.toByte() -> {
                val session = first as xj3
                val released = second as AtomicBoolean
                val countDownLatch = third as CountDownLatch

                // A registered listener is removed from forwarder.b under that object's lock, and
                // the removed entry, or the listener itself when none was removed, is passed to
                // forwarder.a.c1.
                val listener = session.v
                if (listener != null) {
                    val forwarder = session.t
                    forwarder.G0()
                    synchronized(forwarder.b) {
                        val removed = forwarder.b.remove(listener) as hh4?
                        forwarder.a.c1(removed ?: listener)
                    }
                }

                // getAndSet lets only the first task sharing this flag run the release steps.
                if (released.getAndSet(true).not()) {
                    session.h.K()
                    session.g.z0()
                }

                // Counted down on every path, so a thread waiting on the latch is freed even when
                // the session had already been released.
                countDownLatch.countDown()
            }

            0x0A.toByte() -> {
                val handler = first as tj3
                val event = second as aj3
                val keyEvent = third as KeyEvent
                // When handler.b.j accepts the event the key event is dispatched directly,
                // otherwise it goes through impl.D with code 1; handler.a is cleared in both
                // cases.
                if (handler.b.j(event)) {
                    handler.b.a(keyEvent, false, false)
                } else {
                    val impl = handler.b.h
                    impl.D(1, yj3(impl, 0x01.toByte()), event.a, true)
                }
                handler.a = null
            }

            0x0B.toByte() -> {
                val session = first as xj3
                val task = second as rl3
                val controller = third as bj3
                // The task runs only while session.k() returns false.
                if (!session.k()) {
                    session.w()
                    task.b(session.t, controller)
                }
            }

            0x0C.toByte() -> {
                val listener = first as jm3
                // Kinds 0x0C to 0x0E unpack an Int from first and an optional yl3 from second, and
                // forward them with the third argument to the same v51 listener.
                val windowAndMediaId = second as Pair<*, *>
                val error = third as Exception
                (listener.e.j as v51).b(
                    windowAndMediaId.first as Int, windowAndMediaId.second as yl3?, error)
            }

            0x0D.toByte() -> {
                val setter = first as jm3
                val windowAndMediaId = second as Pair<*, *>
                val error = third as yh3
                (setter.e.j as v51).i(
                    windowAndMediaId.first as Int, windowAndMediaId.second as yl3?, error)
            }

            0x0E.toByte() -> {
                val setter = first as jm3
                val windowAndMediaId = second as Pair<*, *>
                val size = third as sh
                (setter.e.j as v51).L(
                    windowAndMediaId.first as Int, windowAndMediaId.second as yl3?, size)
            }

            0x0F.toByte() -> {
                val player = first as SpeechPlayer
                val utteranceId = second as String
                val action = third as () -> Any?
                val current = player.currentUtterance
                // A callback for an utterance that has been replaced or cleared (current null) is
                // dropped.
                if (current?.id == utteranceId) {
                    action()
                }
            }

            0x10.toByte() -> {
                val player = first as SpeechPlayer
                val utterance = second as Utterance
                val tts = third as TextToSpeech

                // Stops without posting any result when this utterance is no longer active or the
                // engine was swapped, so a stale request neither speaks nor reports.
                if (player.activeToken.get() !== utterance.token
                || player.tts !== tts) {
                    return
                }
                // Any exception thrown by the engine becomes TextToSpeech.ERROR, which is then
                // reported like any other result.
                val numQueued = runCatching {
                    val voice = tts.voice
                    // Only a voice that filterByCountry keeps for "US" is used; a null or other
                    // voice returns ERROR before rate or pitch change.
                    if (voice == null || VoiceLocales.filterByCountry(
                            "US", listOf(SpeechPlayer.voiceTag(voice))).isEmpty()) {
                        return@runCatching TextToSpeech.ERROR
                    }
                    // Fast utterances use rate 1.04, others 0.94; pitch is reset to 1.0 each time.
                    tts.setSpeechRate(if (utterance.fast) 1.04f else 0.94f)
                    tts.setPitch(1.0f)
                    // The utterance may have been replaced while the voice was being configured.
                    if (player.activeToken.get() !== utterance.token || player.tts !== tts) {
                        return@runCatching TextToSpeech.ERROR
                    }
                    // The first segment flushes the queue and the rest are appended, each with the
                    // id suffixed by its index: id "u1" gives "u1#0", "u1#1". The loop stops at
                    // the first failed speak, whose code becomes the result; otherwise the last
                    // SUCCESS is.
                    if (utterance.segments.size > 1) {
                        var queued = TextToSpeech.ERROR
                        for ((index, segment) in utterance.segments.withIndex()) {
                            queued = tts.speak(segment.text, if (
                                index == 0) { TextToSpeech.QUEUE_FLUSH } else {
                                TextToSpeech.QUEUE_ADD },
                                Bundle(), "${utterance.id}#$index"
                            )
                            if (queued != TextToSpeech.SUCCESS) break
                        }
                        queued
                    } else {
                        tts.speak(utterance.text, TextToSpeech.QUEUE_FLUSH,
                            Bundle(), utterance.id)
                    }
                }.getOrDefault(TextToSpeech.ERROR)
                // The outcome is handled on the main handler's thread.
                player.mainHandler.post(SpeakResultTask(player, utterance, numQueued, 0x00.toByte()))
            }

            0x11.toByte() -> {
                val runner = first as PiperRunner
                val request = second as PiperRequest
                val voice = request.voice
                val callback = third as PrepareCallback
                val out = try {
                    // Reference comparison: switching voices releases the runner. The engine loads
                    // when none exists or the voice differs, and loadedVoice changes only after a
                    // load succeeds, so a failed load leaves it unchanged.
                    if (runner.loadedVoice !== voice) {
                        runner.release()
                    }
                    if (runner.engine == null || runner.loadedVoice !== voice) {
                        runner.engine = PiperEngineLoader.load(runner.context, voice, request.options)
                        runner.loadedVoice = voice
                    }
                    null
                } catch (ex: Exception) {
                    runner.release()
                    if (ex is PiperException) ex.reason
                    else "${request.name} could not be prepared" }
                // Success (null) or the failure message is posted back as a kind 0x07 task to
                // runner.handler's thread.
                runner.handler.post(CallbackTask(callback, out, 0x07.toByte()))
            }

            0x12.toByte() -> {
                val future = first as yd5
                val code = second as BinaryTask
                val result = third as dd5
                try {
                    // The code runs and the result is set only when future.c is not a z; any throw
                    // from the code or from k is passed to l instead.
                    if (future.c !is z) {
                        code.run()
                        future.k(result)
                    }
                } catch (ex: Throwable) {
                    future.l(ex)
                }
            }

            0x13.toByte() -> {
                val cancelled = first as AtomicBoolean
                val completer = second as n30
                val block = third as () -> Any?
                if (!cancelled.get()) {
                    try {
                        completer.a(block())
                    } catch (ex: Throwable) {
                        completer.b(ex)
                    }
                }
            }

            else -> {
                val prefetcher = first as YouTubePrefetcher
                val cache = prefetcher.cache
                val id = second as String
                val hint = third as String

                val result = runCatching {
                    // runBlocking blocks the calling thread until the stream info is resolved.
                    val res = runBlocking(
                        block = SuspendTask(prefetcher, id, hint, null, 26.toByte())
                            as suspend CoroutineScope.() -> StreamInfo
                    )
                    // Whole seconds, truncated: 95,800 ms gives 95.
                    val expected = (res.durationMs / 1000L).toInt()
                    val itag = res.itag
                    // Joins id, format and itag, using 0 when itag is null: id "abc", format "mp4"
                    // and no itag give "yt:abc:mp4:0".
                    val cacheKey = "yt:$id:${res.format}:${itag ?: 0L}"
                    val segmented = cache.open(
                        res.url,
                        expected,
                        itag,
                        cacheKey,
                        StreamSuspendTask(prefetcher, id, res, null, 0x01.toByte()),
                        false,
                    )
                    try {
                        val stateFlow = segmented.state
                        val buffer = segmented.downloader
                        buffer.started.set(true)
                        buffer.start()
                        // Wait up to two minutes for the download to finish or fail.
                        val deadline = System.currentTimeMillis() + 120000L
                        // Polls every 250 ms until the download completes or reports an error, or
                        // the deadline passes; the log line runs in all three cases and reports
                        // the bytes cached so far.
                        while ((!stateFlow.value.complete && stateFlow.value.error == null)
                        && System.currentTimeMillis() < deadline) {
                            Thread.sleep(250L) }
                        Log.i("AppYouTubePlay", "$id: fetched ahead (${stateFlow.value.bytesCached} bytes)")
                    } finally {
                        // Returns the opened entry to the cache even when waiting throws, for
                        // example on interrupt.
                        cache.release(segmented)
                    }
                }
                // Failures are only logged; nothing is rethrown to the caller.
                result.exceptionOrNull()?.let { ex ->
                    Log.w("AppYouTubePlay", "$id: could not fetch ahead: " +
                        "${ex.message}")
                }
            }
        }

    }
}
