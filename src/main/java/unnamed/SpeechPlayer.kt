package unnamed

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * Plays the synthesized speech and reports the playback position as it happens.
 *
 * Completion is measured against played audio, not written audio: pieces are written
 * chunk by chunk and a piece's marker is dispatched once the playback position passes
 * the end of that piece.
 */
class SpeechPlayer(@JvmField val sampleRate: Int) {

    /**
     * Writes every chunk plus its trailing silence, blocking until the playback position has
     * reached everything written, unless [isStopping] returns true first.
     * The timeline's ends are cumulative end positions in frames, one per chunk.
     */
    fun speak(
        chunks: ArrayList<FloatArray>,
        timeline: SpeechTimeline,
        isStopping: () -> Boolean,
        onTrackReady: (AudioTrack?) -> Unit,
        onMarker: (Int) -> Unit,
    ) {
        // Each chunk needs exactly one end position; on a mismatch nothing is played.
        if (chunks.size != timeline.ends.size) {
            Failures.reject("pieces and timeline disagree")
            return
        }
        val total = timeline.totalFrames
        // Zero frames means no track is created.
        if (total <= 0L) return

        val minBuffer = AudioTrack.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_FLOAT,
        )
        // A non-positive size is an error code from AudioTrack.
        if (minBuffer <= 0) {
            throw AudioInterruptedException("This audio route cannot play speech")
        }
        // At least 200 ms of mono float audio.
        val bufferBytes = minBuffer.coerceAtLeast(sampleRate / 5 * 4)

        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
            )
            .setBufferSizeInBytes(bufferBytes)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()

        // Zeroed buffer used to write the silence after each chunk.
        val scratch = FloatArray(1024)
        // Playback position up to which markers have been dispatched.
        val lastMarker = Ref.LongRef().apply { element = -1L }
        // Elapsed realtime at which playback started; -1 until the first write.
        val headBase = Ref.LongRef().apply { element = -1L }
        // For example, 48000 frames at 24000 Hz is 2000 ms; the deadline allows 10 s more.
        val durationMs = total * 1000L / sampleRate
        val playbackDeadline = SystemClock.elapsedRealtime() + durationMs + 10_000L

        try {
            if (track.state != AudioTrack.STATE_INITIALIZED) {
                throw AudioInterruptedException("The speech audio output could not start")
            }
            track.setVolume(0.9f)
            // The caller gets the track while it plays; the finally block passes null.
            onTrackReady(track)

            val framesWritten = Ref.LongRef()
            chunks.forEachIndexed { piece, samples ->
                if (isStopping()) return

                writeAudioUntil(
                    isStopping = isStopping,
                    playbackDeadline = playbackDeadline,
                    track = track,
                    headBase = headBase,
                    framesWritten = framesWritten,
                    lastMarker = lastMarker,
                    timeline = timeline,
                    onMarker = onMarker,
                    player = this,
                    samples = samples,
                    length = samples.size,
                )

                // Trailing silence for this piece, written from the zeroed scratch buffer.
                var silence = timeline.silences[piece]
                while (silence > 0 && !isStopping()) {
                    val len = min(silence, scratch.size)
                    writeAudioUntil(
                        isStopping = isStopping,
                        playbackDeadline = playbackDeadline,
                        track = track,
                        headBase = headBase,
                        framesWritten = framesWritten,
                        lastMarker = lastMarker,
                        timeline = timeline,
                        onMarker = onMarker,
                        player = this,
                        samples = scratch,
                        length = len,
                    )
                    silence -= len
                }
            }

            // Polls every 15 ms until the played position reaches every written frame.
            while (!isStopping() && currentPlaybackPosition(headBase, track, this, framesWritten.element) < framesWritten.element) {
                if (SystemClock.elapsedRealtime() > playbackDeadline) {
                    throw AudioInterruptedException("Speech playback timed out")
                }
                dispatchMarkers(
                    lastMarker = lastMarker,
                    timeline = timeline,
                    onMarker = onMarker,
                    headBase = headBase,
                    track = track,
                    player = this,
                    framesWritten = framesWritten.element,
                )
                Thread.sleep(15)
            }
            // Dispatch the markers reached at the final playback position.
            dispatchMarkers(
                lastMarker = lastMarker,
                timeline = timeline,
                onMarker = onMarker,
                headBase = headBase,
                track = track,
                player = this,
                framesWritten = framesWritten.element,
            )
        } finally {
            onTrackReady(null)
            // Pause or flush failures are ignored so that release always runs.
            runCatching { track.pause(); track.flush() }
            track.release()
        }
    }

    companion object {

        /**
         * Playback position in frames: the hardware head, or an estimate from the elapsed time
         * while the head still reads zero; never beyond [framesWritten], -1 before playback starts.
         */
        @JvmStatic
        fun currentPlaybackPosition(headBase: Ref.LongRef, track: AudioTrack, player: SpeechPlayer, framesWritten: Long): Long {
            if (headBase.element < 0L) {
                return -1L
            }
            // The head is an Int that wraps, so it is read as unsigned 32 bits.
            val physical = track.playbackHeadPosition.toLong() and 0xFFFFFFFFL
            // For example, 500 ms at 24000 Hz estimates 12000 frames.
            val elapsed = (SystemClock.elapsedRealtime() - headBase.element) * player.sampleRate / 1000L
            // Clamped so markers never run ahead of the audio actually written.
            return (if (physical > 0L) physical else elapsed).coerceAtMost(framesWritten)
        }

        /** Writes [length] samples, starting playback on the first write and dispatching markers as it goes. */
        @JvmStatic
        @Throws(AudioInterruptedException::class)
        fun writeAudioUntil(
            isStopping: () -> Boolean,
            playbackDeadline: Long,
            track: AudioTrack,
            headBase: Ref.LongRef,
            framesWritten: Ref.LongRef,
            lastMarker: Ref.LongRef,
            timeline: SpeechTimeline,
            onMarker: (Int) -> Unit,
            player: SpeechPlayer,
            samples: FloatArray,
            length: Int,
        ) {
            var written = 0
            while (written < length && !isStopping()) {
                if (SystemClock.elapsedRealtime() > playbackDeadline) {
                    throw AudioInterruptedException("Speech playback timed out")
                }
                val len = min(1024, length - written)
                // A negative result is an AudioTrack error code; written advances only by the
                // frames accepted.
                val result = track.write(samples, written, len, AudioTrack.WRITE_BLOCKING)
                if (result < 0) throw AudioInterruptedException("The speech audio route changed")
                // Playback starts only once data is queued, and headBase records when.
                if (headBase.element < 0L) {
                    track.play()
                    headBase.element = SystemClock.elapsedRealtime()
                }
                written += result
                framesWritten.element += result

                dispatchMarkers(
                    lastMarker = lastMarker,
                    timeline = timeline,
                    onMarker = onMarker,
                    headBase = headBase,
                    track = track,
                    player = player,
                    framesWritten = framesWritten.element,
                )
            }
        }

        /** Reports the marker of every piece whose end the playback position passed since the last call. */
        @JvmStatic
        fun dispatchMarkers(
            lastMarker: Ref.LongRef,
            timeline: SpeechTimeline,
            onMarker: (Int) -> Unit,
            headBase: Ref.LongRef,
            track: AudioTrack,
            player: SpeechPlayer,
            framesWritten: Long,
        ) {
            val advanced = currentPlaybackPosition(headBase, track, player, framesWritten)
            val last = lastMarker.element
            // Nothing is reported unless the position moved forward.
            if (advanced <= last) return

            // Consecutive pieces carrying the same marker report it only once.
            val reached = ArrayList<Int>(2)
            val ends = timeline.ends
            for (index in ends.indices) {
                val end = ends[index]
                // The ends are cumulative and ascending, so the scan stops at the first piece not
                // yet played.
                if (end > advanced) {
                    break
                }
                // Pieces ending at or before the previous position were already reported.
                if (end > last) {
                    val markers = timeline.markers
                    val marker = markers[index]
                    if (index <= 0 || markers[index - 1] != marker) {
                        reached.add(marker)
                    }
                }
            }
            reached.forEach(onMarker)
            lastMarker.element = advanced
        }
    }
}
