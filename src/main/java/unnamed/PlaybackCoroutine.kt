package unnamed

import computer.iroh.RecvStream
import java.io.ByteArrayOutputStream
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** Link task 12: waits for the peer's file stream announced under [key] (see PendingStreamJob). */
class PlaybackCoroutine(
    private val owner: CoLink,
    private val key: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Pair<RecvStream, Long>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<RecvStream, Long>? {
        check(kind == 12) { "unknown link task $kind" }
        return owner.pendingDeferreds.computeIfAbsent(key) { CompletableDeferred() }.await()
    }
}

/** Reads the JSON FileHeader that opens a file stream, byte by byte up to its closing brace. */
suspend fun readFileHeader(stream: RecvStream): FileHeader {
    val text = StringBuilder()
    val bytes = ByteArrayOutputStream()
    var depth = 0
    var inString = false
    var escaped = false
    do {
        val c = stream.readExact(1u)[0].also { bytes.write(it.toInt()) }.toInt().toChar()
        text.append(c)
        when {
            escaped -> escaped = false
            inString && c == '\\' -> escaped = true
            c == '"' -> inString = !inString
            !inString && c == '{' -> depth++
            !inString && c == '}' -> depth--
        }
        require(text.length <= 4096) { "file header too long" }
    } while (depth > 0 || text.isBlank())
    return FrameCodec.json.decodeFromString(FileHeader.serializer(), bytes.toByteArray().decodeToString())
}
