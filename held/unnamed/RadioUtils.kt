/*
 * Collects unrelated helpers in one object: geometry and parsing routines that take raw values and
 * return packed or parsed results, a Compose row that shows a voice's download state, and a
 * preference-backed flag with a change flow. getCursorOffset and lerpPacked both store a pair of
 * coordinates in one Long, with the float bits of x in the high 32 bits and y in the low 32 bits.
 * VoiceDownloadRow formats every size through bytesToMegabytes, and its buttons call remove,
 * cancel or download on the store it is given. setRadioEnabled and isRadioEnabled use the same
 * preferences file and key, so a write by one is what the other reads.
 */
package unnamed

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.garmetix.app.R
import java.net.ProtocolException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

object RadioUtils {
    /**
     * Returns a position packed as raw float bits, x high and y low. An offset whose line index
     * reaches paragraphs.f gets the sentinel below instead.
     */
    fun getCursorOffset(layout: c06, offset: Int, isStart: Boolean, areHandlesCrossed: Boolean): Long {
        val paragraphs = layout.b
        val size = layout.c
        val line = paragraphs.d(offset)
        // Unspecified position: both packed coordinates are NaN
        if (line >= paragraphs.f) return 9205357640488583168L
        // The condition equals isStart != areHandlesCrossed. When it holds, both layout calls use
        // the offset itself; otherwise layout.a looks one character back, clamped so that offset 0
        // stays 0.
        val sameDirection = if (isStart && !areHandlesCrossed || (!isStart && areHandlesCrossed)) {
            layout.a(offset) == layout.i(offset)
        } else {
            layout.a(kotlin.math.max(offset - 1, 0)) == layout.i(offset)
        }
        paragraphs.k(offset)
        val length = (paragraphs.a.b as ch).e.length
        val infos = paragraphs.h
        // An offset equal to the text length has no character after it, so the last entry is used.
        // Every other offset gets its index from tf2.H.
        val info = if (offset == length) {
            infos[infos.lastIndex]
        } else {
            infos[tf2.H(infos, offset)]
        }
        val paragraph = info.a
        val localOffset = info.d(offset)
        val textLayout = paragraph.d
        // sameDirection picks which of the two textLayout calls gives the x value for the local
        // offset.
        val x = if (sameDirection) textLayout.i(localOffset, false) else textLayout.j(localOffset, false)
        // The size Long holds integers, not float bits: the width is in the high 32 bits and the
        // height in the low 32 bits, and each is converted to Float for clamping. x is kept in
        // 0..width here, and y is kept in 0..height below.
        val coerceIn = x.coerceIn(0f, (size shr 32).toInt().toFloat())
        val y = paragraphs.b(line)
        val coerceIn2 = y.coerceIn(0f, (size and 0xFFFFFFFFL).toInt().toFloat())
        // Masking y's bits with 0xFFFFFFFF stops sign extension from overwriting x. For example, x
        // = 10f and y = 20f pack to 0x41200000_41A00000.
        val packed = (coerceIn.toRawBits().toLong() shl 32) or (coerceIn2.toRawBits().toLong() and 0xFFFFFFFFL)
        return packed
    }
    const val DEFAULT_VALUE = 0
    /**
     * Rounds half up to whole millions: 1,499,999 gives 1, 1,500,000 gives 2, and 0 gives 0.
     */
    fun bytesToMegabytes(bytes: Long): Long {
        return (bytes + 500_000L) / 1_000_000L
    }

    @Composable
    fun VoiceDownloadRow(
        voiceId: String,
        store: KeyValueStore,
    ) {
        val colors = y73.a.current
        // remember is keyed on voiceId and store, so the flow is requested again only when one of
        // them changes, not on each recomposition.
        val stateFlow = remember(voiceId, store) { store.observeState(voiceId) }
        // The state starts as null, and the function shows nothing until the flow's first value
        // arrives.
        val state = stateFlow.collectAsState(null)
        // Keyed on the state value, so the installed size is read again each time the download
        // state changes, for example right after a download completes.
        val downloadedBytes = remember(voiceId, state.value) { store.installedSize(voiceId) }
        val current = state.value
        if (current == null) return
        when (current) {
            VoiceDownloaded -> {
                // A downloaded voice that reports 0 or fewer installed bytes shows no row at all.
                if (downloadedBytes > 0) {
                    androidx.compose.foundation.layout.Row(
                        androidx.compose.ui.Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 8.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                    ) {
                        BodyText(
                            "Downloaded · ${bytesToMegabytes(downloadedBytes)} MB · works offline",
                            androidx.compose.ui.Modifier.weight(1f).padding(0.dp, 14.dp, 0.dp, 0.dp),
                        )
                        ActionButton("Remove", {
                            store.remove(voiceId)
                        })
                    }
                }
            }

            is VoiceDownloading -> {
                val total = current.totalBytes
                androidx.compose.foundation.layout.Column(
                    androidx.compose.ui.Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp),
                ) {
                    // With a known total, the bar shows the downloaded fraction; for example,
                    // 25,000,000 of 100,000,000 bytes fills a quarter. A total of 0 or less shows
                    // the bar without progress and the waiting text, which also keeps the division
                    // out of that branch.
                    if (total > 0) {
                        LinearProgressIndicator(
                            progress = { current.downloadedBytes.toFloat() / current.totalBytes },
                            modifier = androidx.compose.ui.Modifier.fillMaxWidth().height(3.dp),
                            color = colors.k,
                            trackColor = colors.l,
                            strokeCap = StrokeCap.Butt,
                            gapSize = 0.dp,
                        )
                    } else {
                        LinearProgressIndicator(
                            modifier = androidx.compose.ui.Modifier.fillMaxWidth().height(3.dp),
                            color = colors.k,
                            trackColor = colors.l,
                            strokeCap = StrokeCap.Butt,
                            gapSize = 0.dp,
                        )
                    }
                    androidx.compose.foundation.layout.Row(
                        androidx.compose.ui.Modifier.fillMaxWidth().padding(0.dp, 6.dp, 0.dp, 0.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                    ) {
                        BodyText(
                            if (total > 0) {
                                "Downloading · ${bytesToMegabytes(current.downloadedBytes)} of ${bytesToMegabytes(total)} MB"
                            } else {
                                "Waiting for a connection…"
                            },
                            androidx.compose.ui.Modifier.weight(1f).padding(0.dp, 14.dp, 0.dp, 0.dp),
                        )
                        ActionButton("Cancel", {
                            store.cancel(voiceId)
                        })
                    }
                }
            }

            is VoiceDownloadRequired -> {
                // The required and failed states both start the download through store.download;
                // only this one shows the queue icon.
                val sizeBytes = current.sizeBytes
                androidx.compose.foundation.layout.Column(
                    androidx.compose.ui.Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp),
                ) {
                    BodyText(
                        "This voice needs a one-time download of ${bytesToMegabytes(sizeBytes)} MB. Until then Kokoro 7M speaks for it.",
                    )
                    androidx.compose.foundation.layout.Spacer(
                        androidx.compose.ui.Modifier.height(8.dp),
                    )
                    ActionButton(
                        "Download · ${bytesToMegabytes(sizeBytes)} MB",
                        {
                            store.download(voiceId)
                        },
                        androidx.compose.ui.Modifier.fillMaxWidth(),
                        primary = true,
                        icon = R.drawable.ic_fmi_queue,
                    )
                }
            }

            is VoiceDownloadFailed -> {
                val sizeBytes = current.sizeBytes
                androidx.compose.foundation.layout.Column(
                    androidx.compose.ui.Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp),
                ) {
                    BodyText(
                        "Download stopped: ${current.reason}",
                    )
                    androidx.compose.foundation.layout.Spacer(
                        androidx.compose.ui.Modifier.height(8.dp),
                    )
                    ActionButton(
                        "Try again · ${bytesToMegabytes(sizeBytes)} MB",
                        {
                            store.download(voiceId)
                        },
                        androidx.compose.ui.Modifier.fillMaxWidth(),
                        primary = true,
                    )
                }
            }
        }
    }

    fun setRadioEnabled(context: Context, enabled: Boolean) {
        // Mode 0 is Context.MODE_PRIVATE. apply() writes to disk in the background, but the
        // in-memory preferences change at once, so a later isRadioEnabled call sees the new value.
        context.getSharedPreferences("dyla_youtube_radio", 0).edit().putBoolean("on", enabled).apply()
    }

    fun isRadioEnabled(context: Context): Boolean {
        // A flag that was never written reads as true, so the radio counts as enabled by default.
        return context.getSharedPreferences("dyla_youtube_radio", 0).getBoolean("on", true)
    }

    /**
     * start.b and stop.b each hold two floats as raw bits, x high and y low. Each coordinate is
     * unpacked, passed separately through xh2.H with the fraction, and packed again the same way.
     * start.c and stop.c also go through xh2.H, while v7.M takes the .a values.
     */
    fun lerpPacked(start: ke5, stop: ke5, fraction: Float): ke5 {
        val color = v7.M(fraction, start.a, stop.a)
        val startOffset = start.b
        val stopOffset = stop.b
        val x = xh2.H(
            java.lang.Float.intBitsToFloat((startOffset shr 32).toInt()),
            java.lang.Float.intBitsToFloat((stopOffset shr 32).toInt()),
            fraction,
        )
        val y = xh2.H(
            java.lang.Float.intBitsToFloat((startOffset and 0xFFFFFFFFL).toInt()),
            java.lang.Float.intBitsToFloat((stopOffset and 0xFFFFFFFFL).toInt()),
            fraction,
        )
        val offset = (java.lang.Float.floatToRawIntBits(x).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(y).toLong() and 0xFFFFFFFFL)
        val blur = xh2.H(start.c, stop.c, fraction)
        // The new ke5 receives its arguments in this order: the blurred value, the color, then the
        // packed offset.
        return ke5(blur, color, offset)
    }

    fun buildRoomIdentityQuery(hash: String): String {
        // The id is always 42 and the statement uses INSERT OR REPLACE, so repeated calls write to
        // that same id. The hash is placed between single quotes as given.
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$hash')"
    }

    fun observePreferenceChanges(context: Context): Flow<Boolean> {
        // distinctUntilChanged drops consecutive repeats, so producer values true, true, false
        // reach collectors as true, false.
        return callbackFlow(PrefFlowProducer(context, null, 1)).distinctUntilChanged()
    }

    /**
     * Accepts three prefixes; any other shape throws ProtocolException. For "HTTP/1.1 200 OK", the
     * minor version is at index 7, a space must be at index 8, the code is read from indexes 9 to
     * 11, and the message is "OK".
     */
    fun parseStatusLine(statusLine: String): z12 {
        val protocol: bw4;
        val codeStart: Int;

        if (statusLine.startsWith("HTTP/1.")) {

            if (statusLine.length < 9 || statusLine[8] != ' ') {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            // Subtracting '0' turns the digit character into its number. Any result other than 0
            // or 1, such as for "HTTP/1.2", is rejected.
            val minorVersion = statusLine[7] - '0'

            when (minorVersion) {
                0 -> protocol = bw4.HTTP_1_0
                1 -> protocol = bw4.HTTP_1_1
                else -> throw ProtocolException("Unexpected status line: $statusLine")
            }

            codeStart = 9

        } else if (statusLine.startsWith("ICY ")) {

            protocol = bw4.HTTP_1_0
            // The prefix length sets where the code starts: 4 for "ICY " and 12 for "SOURCETABLE
            // ". These are read as HTTP/1.0 and HTTP/1.1.
            codeStart = 4

        } else if (statusLine.startsWith("SOURCETABLE ")) {

            protocol = bw4.HTTP_1_1
            codeStart = 12

        } else {

            throw ProtocolException("Unexpected status line: $statusLine")

        }

        // Exactly three characters after codeStart are required. "ICY 20" is too short and throws,
        // and non-numeric text such as "ICY abc" fails at toIntOrNull.
        if (statusLine.length < codeStart + 3) {
            throw ProtocolException("Unexpected status line: $statusLine")
        }

        val code = statusLine.substring(codeStart, codeStart + 3).toIntOrNull()
            ?: throw ProtocolException("Unexpected status line: $statusLine")

        // A line that ends right after the code, like "HTTP/1.1 200", gets an empty message.
        // Anything longer must have a space after the code, and the rest becomes the message.
        val message =
            if (statusLine.length > codeStart + 3) {

                if (statusLine[codeStart + 3] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }

                statusLine.substring(codeStart + 4)
            } else {
                ""
            }

        return z12(protocol, code, message, 9)
    }

    fun sendPendingIntent(intent: PendingIntent) {
        // From API 34, the send passes an ActivityOptions bundle, adjusted by dw3.d on API 36 and
        // above or by dw3.h otherwise. Only this path catches PendingIntent.CanceledException and
        // logs it; the plain send() below lets it propagate.
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                val options = ActivityOptions.makeBasic()
                if (Build.VERSION.SDK_INT >= 36) {
                    dw3.d(options)
                } else {
                    dw3.h(options)
                }
                intent.send(options.toBundle())
            } catch (e: PendingIntent.CanceledException) {
                Log.e("TextClassification", "error sending pendingIntent: $intent error: $e")
            }
        } else {
            intent.send()
        }
    }

    // Returns -9223372036854775807L (time unset) when the packet carries no timestamp
    fun readSampleTimestamp(data: jb4, position: Int, pid: Int): Long {
        // Each early return below gives back the unset value as soon as one check fails.
        data.Q(position)

        if (data.a() < 5) {
            return -9223372036854775807L
        }

        val header = data.p()

        // The header must have bit 23 clear, bits 8 to 20 equal to pid, and bit 5 set; any
        // mismatch ends the read.
        val isValid =
            (0x800000 and header) == 0 &&
                    ((header and 0x1fff00) shr 8) == pid &&
                    (header and 0x20) != 0

        if (!isValid) {
            return -9223372036854775807L
        }

        // This data.D() result must be at least 7, and the later, separate data.D() call must have
        // bit 4 set before the timestamp bytes are read.
        if (data.D() < 7) {
            return -9223372036854775807L
        }

        if (data.a() < 7) {
            return -9223372036854775807L
        }

        if ((data.D() and 0x10) != 16) {
            return -9223372036854775807L
        }

        val bytes = ByteArray(6)

        data.n(0, bytes, 6)

        // Bytes 0 to 3 give 32 bits shifted up by one, and the top bit of byte 4 fills the lowest
        // bit, making a 33-bit value. For example, byte 4 = 0x80 with the rest zero gives 1, and
        // byte 0 = 1 alone gives 33,554,432.
        return (
                ((bytes[0].toLong() and 0xFF) shl 25) or
                        ((bytes[1].toLong() and 0xFF) shl 17) or
                        ((bytes[2].toLong() and 0xFF) shl 9) or
                        ((bytes[3].toLong() and 0xFF) shl 1) or
                        ((bytes[4].toLong() and 0xFF) shr 7)
                )
    }
}
