package unnamed

// Not of the first commit: what the chat screen (ChatScreens) uses and no file holds, written from
// its calls: the colour sets, the row types' base, the delivery glyph states, the talk controls,
// the voice-note actions and the small composables of the reply, talk and voice-note parts.

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.launch
import unnamed.ActionCallbacks as ChatContact

/** The chat screen's colours. */
data class ChatColors(
    val background: Color,
    val surface: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val accent: Color,
    val onAccent: Color,
    val actionBackground: Color,
    val onAction: Color,
) {
    companion object {
        /** The colours of the player's skin. */
        internal fun of(skin: IpodSkin) = ChatColors(
            skin.panel, skin.progressTrack, skin.textPrimary, skin.textSecondary,
            skin.progress, skin.panel, skin.chip, skin.chipText,
        )
    }
}

/** A row of the chat list: a day divider or a message. */
interface ChatItem {
    val key: String
}

/** How far an own message got. */
enum class DeliveryState { Sent, Delivered, Seen, Waiting }

/** The colours of a quoted message: its text, its name line, its bar and its background. */
data class ThemeScope(val text: Color, val secondary: Color, val bar: Color, val background: Color)

/** The colours of the talk and recording controls. */
data class ListenLevels(
    val surface: Color,
    val label: Color,
    val active: Color,
    val onActive: Color,
    val text: Color,
    val secondary: Color,
    val track: Color,
)

/** The colours inside a voice-note bubble. */
data class BubbleTint(val icon: Color, val label: Color, val track: Color, val played: Color)

/**
 * The walkie-talkie as the chat screen drives it: its state, press (begin) and release (stop),
 * hearing the friend (hearBack), and clearing (dismiss) or retrying (recover) after a notice.
 */
class TalkControls(
    val levels: FriendVoiceState,
    val begin: () -> Boolean,
    val stop: (Boolean) -> Unit,
    val hearBack: (Boolean) -> Unit,
    val dismiss: () -> Unit,
    val recover: () -> Unit,
)

/** The talkie while it can be used: none after the microphone failed or was refused. */
val FriendVoiceState.current: FriendVoiceState?
    get() = takeIf { notice != MicFailure.DEVICE_UNAVAILABLE && notice != MicPermissionMissing }

/** A voice note being recorded since [startedAt] (elapsed realtime) into [file]. */
class Recording(val recorder: MediaRecorder, val file: File, val startedAt: Long) {
    val active: Boolean get() = true
}

/**
 * Voice notes of one chat: recording one (as Ogg Opus) and handing it to [onRecorded] with the
 * reply target, and playing one that arrived.
 */
data class ItemActions(
    val context: Context,
    val recording: Recording?,
    val setRecording: (Recording?) -> Unit,
    val mediaFile: (MediaRef) -> File?,
    val onRecorded: (VoiceNote, String?) -> Unit,
) {
    fun startRecording() {
        if (recording != null) return
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != 0) return
        val file = File(context.cacheDir, "note-${System.nanoTime()}.ogg")
        val recorder = MediaRecorder(context)
        val started = runCatching {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.OGG)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
            recorder.setOutputFile(file)
            recorder.prepare()
            recorder.start()
        }.isSuccess
        if (started) setRecording(Recording(recorder, file, SystemClock.elapsedRealtime())) else recorder.release()
    }

    /** Stops the recording; [result] true sends it, false drops it. */
    fun sendRecording(result: Boolean, replyTo: String?) {
        val current = recording ?: return
        setRecording(null)
        val stopped = runCatching { current.recorder.stop() }.isSuccess
        current.recorder.release()
        val duration = SystemClock.elapsedRealtime() - current.startedAt
        if (result && stopped && current.file.length() > 0) {
            onRecorded(VoiceNote(current.file, ByteArray(0), duration), replyTo)
        } else {
            current.file.delete()
        }
    }
}

/** The voice-note actions of [contactId]'s chat; a recorded note goes out through the hub. */
@Composable
fun rememberItemActions(viewModel: ChatViewModel, contactId: String): ItemActions {
    val context = LocalContext.current
    var recording by remember(contactId) { mutableStateOf<Recording?>(null) }
    return ItemActions(context, recording, { recording = it }, { ref ->
        viewModel.repository.mediaCache.cachedFileFor(ref).takeIf { viewModel.repository.mediaCache.isAlreadyCached(ref) }
    }) { note, replyTo ->
        viewModel.repository.scope.launch { viewModel.repository.sendVoice(contactId, note, replyTo) }
    }
}

/** What a game or other event message says: the line, who it concerns, and its detail. */
class EventText(val title: String?, val subtitle: String?, val detail: String?)

fun describeEvent(message: ChatMessage, name: String): EventText =
    EventText(message.text, if (message.outgoing) null else name, message.detail)

/** m:ss, or h:mm:ss from an hour up. */
fun formatDuration(millis: Long): String {
    val s = millis.coerceAtLeast(0) / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/** The message a reply will quote, with a close button. */
@Composable
fun ReplyPreviewBar(reply: ChatMessage, name: String, theme: ThemeScope, onClose: () -> Unit, modifier: Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("Replying to " + if (reply.outgoing) "yourself" else name, color = theme.bar, fontSize = 12.sp)
            Text(reply.text(), color = theme.secondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Text("\u2715", Modifier.clickable(onClick = onClose).padding(8.dp), color = theme.secondary)
    }
}

/** The quoted message above a reply; tapping it scrolls to the original. */
@Composable
fun QuotedMessage(message: ChatMessage?, name: String, theme: ThemeScope, onTap: () -> Unit) {
    Column(
        Modifier.clip(RoundedCornerShape(8.dp)).background(theme.background).clickable(onClick = onTap)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(if (message == null) "" else if (message.outgoing) "You" else name, color = theme.bar, fontSize = 12.sp)
        Text(message?.text() ?: "Message not loaded", color = theme.secondary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/** The walkie-talkie's state line: who talks, or the notice with its dismiss and retry. */
@Composable
fun TalkPanel(talk: TalkControls, name: String, colors: ListenLevels, modifier: Modifier) {
    val state = talk.levels
    DisposableEffect(Unit) {
        talk.stop(true)
        onDispose { talk.stop(false) }
    }
    val notice = state.notice
    val line = when {
        notice is FriendTalking || state.friendTalking -> "$name is talking"
        state.talking == RecordMode.Opening -> "Opening the microphone\u2026"
        state.talking == RecordMode.On -> "You're talking to $name"
        notice == MicPermissionMissing -> "Allow the microphone to talk"
        notice == MicFailure.DEVICE_UNAVAILABLE -> "The microphone is busy"
        notice == NoTalkSession -> "Not listening together"
        else -> "Hold to talk to $name"
    }
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(line, Modifier.weight(1f), color = colors.label, fontSize = 13.sp)
        if (notice != null && notice !is FriendTalking) {
            Text("Retry", Modifier.clickable(onClick = talk.recover).padding(6.dp), color = colors.active, fontSize = 13.sp)
            Text("\u2715", Modifier.clickable(onClick = talk.dismiss).padding(6.dp), color = colors.secondary)
        }
    }
}

/** Push to talk: pressed talks, released stops. */
@Composable
fun TalkButton(talk: TalkControls, name: String, levels: ListenLevels) {
    val on = talk.levels.talking != RecordMode.Off
    // The controls are rebuilt as the state moves on while held; the press reads the newest.
    val controls by rememberUpdatedState(talk)
    Box(
        Modifier.size(40.dp).clip(CircleShape).background(if (on) levels.active else levels.surface)
            .pointerInput(Unit) {
                detectTapGestures(onPress = {
                    if (controls.begin()) {
                        tryAwaitRelease()
                        controls.stop(false)
                    }
                })
            },
        contentAlignment = Alignment.Center,
    ) {
        Text("\uD83C\uDF99", color = if (on) levels.onActive else levels.text)
    }
}

/** Starts a voice note that records until sent or cancelled in the recording bar. */
@Composable
fun VoiceRecordButton(size: Dp, iconColor: Color, containerColor: Color, onClick: () -> Unit, onResult: (Boolean) -> Unit) {
    Box(
        Modifier.size(size).clip(CircleShape).background(containerColor).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text("\uD83C\uDFA4", color = iconColor)
    }
}

/** Records while held and sends the note on release. */
@Composable
fun HoldToRecordButton(recorder: ItemActions, levels: ListenLevels, replyTo: String?, onPressed: (Boolean) -> Unit) {
    // The actions are rebuilt as the recording starts while held; the release reads the newest.
    val actions by rememberUpdatedState(recorder)
    Box(
        Modifier.size(40.dp).clip(CircleShape).background(levels.surface).pointerInput(replyTo) {
            detectTapGestures(onPress = {
                onPressed(true)
                actions.startRecording()
                val released = tryAwaitRelease()
                onPressed(false)
                actions.sendRecording(released, replyTo)
            })
        },
        contentAlignment = Alignment.Center,
    ) {
        Text("\uD83C\uDFA4", color = levels.text)
    }
}

/** The running recording: its time, and cancel and send unless the button is still held. */
@Composable
fun RecordingBar(recorder: ItemActions, levels: ListenLevels, replyTo: String?, held: Boolean, pressed: Boolean, modifier: Modifier) {
    val since = recorder.recording?.startedAt ?: SystemClock.elapsedRealtime()
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text("\u25CF " + formatDuration(SystemClock.elapsedRealtime() - since), Modifier.weight(1f), color = levels.active, fontSize = 14.sp)
        if (!(held && pressed)) {
            Text("Cancel", Modifier.clickable { recorder.sendRecording(false, replyTo) }.padding(6.dp), color = levels.secondary)
            Spacer8()
            Text("Send", Modifier.clickable { recorder.sendRecording(true, replyTo) }.padding(6.dp), color = levels.active)
        }
    }
}

@Composable
private fun Spacer8() = Box(Modifier.width(8.dp))

/** A voice note: play or stop, and its length; it plays once its file is here. */
@Composable
fun VoiceNotePlayer(message: ChatMessage, actions: ItemActions, tint: BubbleTint, modifier: Modifier) {
    val media = message.media ?: return
    var player by remember(message.id) { mutableStateOf<MediaPlayer?>(null) }
    DisposableEffect(message.id) { onDispose { player?.release() } }
    val file = actions.mediaFile(media)
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(
            if (player != null) "\u25A0" else "\u25B6",
            Modifier.clickable(enabled = file != null) {
                val playing = player
                if (playing != null) {
                    playing.release()
                    player = null
                } else if (file != null) {
                    player = runCatching {
                        MediaPlayer().apply {
                            setDataSource(file.path)
                            setOnCompletionListener { it.release(); player = null }
                            prepare()
                            start()
                        }
                    }.getOrNull()
                }
            }.padding(4.dp),
            color = if (file != null) tint.icon else tint.track,
        )
        Text(media.formatDuration(), color = tint.label, fontSize = 12.sp)
    }
}
