package unnamed

// Not of the first commit: the walkie-talkie, written from its callers (LinkSessionManager's
// construction and voice datagrams, StreamSetupCoroutine, EventCollector's "talk"/"voice" handling).

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import com.garmetix.engine.voice.NativeVoice
import java.nio.ByteBuffer
import java.util.Base64
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

enum class RecordMode { Off, Opening, On }

/** Something the talkie tells the user. */
interface FriendEvent

enum class MicFailure : FriendEvent { DEVICE_UNAVAILABLE }

/** Pressed with no friend on the line. */
object NoTalkSession : FriendEvent

/** Pressed without the microphone permission. */
object MicPermissionMissing : FriendEvent

/** A press starts (true) or ends (false) burst [burst]; the end names its last sequence number and count. */
@Serializable
@SerialName("talk")
data class TalkStateEvent(val active: Boolean, val burst: Int, val endSeq: Long = 0L, val endIdx: Int = 0) : DefaultsHolder

/** Voice packets on the link itself, Base64, when datagrams can't carry them. */
@Serializable
@SerialName("voice")
data class EncodedPacketsEvent(val packets: List<String>) : DefaultsHolder

/** 12: the talkie's clock, ms since boot. */
class SimpleCallback(private val kind: Int) : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}

/** 1: the audio route: voice calls switch the device into communication mode and back. */
class ContextCallback(val context: Context, private val kind: Int) : (Boolean) -> Unit {
    fun setCommunicationMode(on: Boolean) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return
        audio.mode = if (on) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
    }

    override fun invoke(on: Boolean) = setCommunicationMode(on)
}

class TalkPlayer(val voice: NativeVoice)

/**
 * Push-to-talk with the friend on the live link: a press opens the microphone and sends its packets as
 * datagrams of type 3 ([3][burst u16][seq u32][packet]), framed between two "talk" messages; the
 * friend's packets go to the voice engine's output. Every state change reaches [listener].
 */
class TalkieSession(
    val scope: CoroutineScope,
    val listener: (FriendVoiceState?) -> Unit,
    val clock: () -> Long,
    val linkSource: () -> MessageLink?,
    val audio: ContextCallback,
) {
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    val mutableState: MutableStateFlow<FriendVoiceState> =
        MutableStateFlow(FriendVoiceState(null, RecordMode.Off, 0L, false, false, null))
    val talk: StateFlow<FriendVoiceState> = mutableState.asStateFlow()
    /** Whether the microphone is open or opening. */
    val micState: StateFlow<Boolean> = mutableState.map { it.talking != RecordMode.Off }.stateIn(scope, SharingStarted.Eagerly, false)
    val playerLazy: Lazy<TalkPlayer> = lazy { TalkPlayer(NativeVoice()) }
    var streamJob: Job? = null
    var burst: Int = 0

    /** Takes the music's gain: lowered while either side talks, full again after (the playback service's hook). */
    @Volatile var duckHook: ((Float) -> Any?)? = null

    init {
        scope.launch {
            mutableState.collect {
                listener(it)
                duckHook?.invoke(if (it.friendTalking || it.talking != RecordMode.Off) 0.25f else 1f)
            }
        }
    }

    fun onCallback(hook: ((Float) -> Any?)?) {
        duckHook = hook
    }

    fun player(): TalkPlayer = playerLazy.value

    fun setAction(event: FriendEvent?) = mutableState.update { it.copy(notice = event) }

    /** Starts talking to the friend on the live link; false when there is none. */
    fun press(): Boolean {
        val link = linkSource()
        if (link == null) {
            setAction(NoTalkSession)
            return false
        }
        if (mutableState.value.talking != RecordMode.Off) return true
        mutableState.update {
            it.copy(friend = link.localAddr.id, talking = RecordMode.Opening, since = clock(), realtime = link.supportsDatagrams, notice = null)
        }
        streamJob = scope.launch(ioDispatcher) { stream(link) }
        return true
    }

    /** Stops talking; the stream ends its burst and tells the friend. */
    fun release() = mutableState.update { it.copy(talking = RecordMode.Off) }

    suspend fun stream(link: MessageLink) {
        val voice = player().voice
        if (!voice.prepareCapture() || !voice.startCapture(if (link.supportsDatagrams) 24000 else 16000)) {
            DebugLog.log('W', "walkie-talkie: the microphone would not open", null)
            mutableState.update { it.copy(talking = RecordMode.Off, notice = MicFailure.DEVICE_UNAVAILABLE) }
            return
        }
        val id = (burst + 1) and 0xffff
        burst = id
        audio.setCommunicationMode(true)
        var seq = 0
        val unsent = ArrayList<String>()
        try {
            link.sendFrame(TalkStateEvent(true, id))
            // A release while the microphone opened ends the burst at once.
            mutableState.update { if (it.talking == RecordMode.Opening) it.copy(talking = RecordMode.On, since = clock()) else it }
            val buffer = ByteArray(1500)
            while (mutableState.value.talking == RecordMode.On && link.closeReasonFlow.value == null) {
                val n = voice.readPacket(buffer)
                if (n < 0) break
                if (n == 0) continue
                val packet = ByteBuffer.allocate(7 + n).put(3).putShort(id.toShort()).putInt(seq++).put(buffer, 0, n).array()
                if (!link.supportsDatagrams || !link.trySendDatagram(packet)) {
                    unsent += Base64.getEncoder().encodeToString(packet)
                    if (unsent.size >= 5) link.sendFrame(EncodedPacketsEvent(unsent.toList())).also { unsent.clear() }
                }
            }
        } catch (e: Exception) {
            // A link that fails mid-burst ends the burst; the scope is the hub's and must not fail.
            if (e is CancellationException) throw e
            DebugLog.log('W', "walkie-talkie: the link failed while talking", e)
        } finally {
            voice.stopCapture()
            audio.setCommunicationMode(false)
            mutableState.update { it.copy(talking = RecordMode.Off) }
            runCatching {
                if (unsent.isNotEmpty()) link.sendFrame(EncodedPacketsEvent(unsent.toList()))
                link.sendFrame(TalkStateEvent(false, id, (seq - 1).toLong(), seq))
            }
        }
    }

    /** The friend pressed or released. */
    fun onTalk(friend: ActionCallbacks, event: TalkStateEvent) {
        if (event.active) {
            DebugLog.log('I', "walkie-talkie: ${friend.name} is talking", null)
            player().voice.startOutput()
        }
        mutableState.update {
            it.copy(friend = friend.id, friendTalking = event.active, notice = if (event.active) FriendTalking(friend.name) else null)
        }
    }

    /** A voice datagram on [link]; only the live link's are played. */
    fun onVoice(link: MessageLink, datagram: ByteArray) {
        if (link === linkSource()) enqueueFrame(datagram)
    }

    /** Plays one packet of the friend's burst. */
    fun enqueueFrame(frame: ByteArray) {
        if (frame.size < 8 || frame[0] != 3.toByte()) return
        val voice = player().voice
        if (!voice.isOutputRunning()) voice.startOutput()
        voice.push(frame.copyOfRange(7, frame.size))
    }
}
