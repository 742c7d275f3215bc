/*
 * Dispatches each emitted value by the kind byte fixed at construction, casting target and value
 * to the types that branch expects, so a mismatch throws ClassCastException. Kind 0 starts stylus
 * handwriting, 1 reacts to library changes, 2 reconciles the link role and epoch on a
 * PlaybackCoordinator, 3 opens a share chooser, 4 tracks the talk peer, 5 hands off to
 * LauncherIconCollector, and any other kind posts a RadioActionRunner to the main thread.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import com.garmetix.app.DylaApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class MultiCollector(
    val kind: Byte,
    val target: Any,
) : FlowCollector<Any?> {

    /**
     * Reads shareLibraryState twice, once for the log text and once for the branch; count is not
     * read here.
     */
    suspend fun onLibraryChanged(count: Int) {
        val engine = target as PlaybackEngine
        val lm = engine.linkManager
        DebugLog.log(
            'I', "library changed: " + (
            if (lm.shareLibraryState.value) "sending the new list"
            else "updating my songs"
        ),
            null
        )
        if (lm.shareLibraryState.value) {
            // Sharing: send the new list.
            engine.fetch()
        } else {
            // Not sharing: reload our own songs on the IO dispatcher.
            lm.onlineFlow.value = withContext(Dispatchers.IO, TrackSyncLambda(engine, null, 0))
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0.toByte() -> {
                val holder = target as ValueHolder
                // startStylusHandwriting needs API 34, so on older devices this kind does nothing
                // and the value is ignored.
                if (Build.VERSION.SDK_INT >= 34) {
                    holder
                        .getInputMethodManager()
                        .startStylusHandwriting(holder.view as View)
                }
            }

            // A null value fails the Int cast and throws.
            1.toByte() -> onLibraryChanged(value as Int)

            2.toByte() -> {
                val state = value as ConnectionEvent
                val c = target as PlaybackCoordinator
                // Only a ConnectedState yields a role: leading true gives Lead, false gives
                // Follow; any other event gives null.
                val now = (state as? ConnectedState)?.run { if (leading) LinkRole.Lead else LinkRole.Follow }
                // Any state other than ConnectedState maps to epoch -1.
                val epoch = (state as? ConnectedState)?.epoch ?: -1
                // Nothing to do when both the role and the epoch are unchanged.
                if (now != c.direction || epoch != c.connGen) {
                    // connGen is stored before branching, so a repeated emission with the same
                    // role and epoch is skipped by the check above.
                    c.connGen = epoch
                    val r = c.session
                    // Example: direction Lead with a session, then ConnectedState(leading = true,
                    // epoch 5) after epoch 4 takes this branch and reuses session r.
                    if (now != null && now == c.direction && r != null) {
                        // Same role with a live session: only restart the session step.
                        c.retryJob?.cancel()
                        c.retryJob = c.scope.launch(block = SessionStepLambda(c, now, r, null, 0))
                    } else {
                        // Role changed or gone: tear down, then bring up a new session.
                        c.resetTransients()
                        c.direction = now
                        // On a null role the coordinator is left reset with no new session.
                        if (now != null) {
                            val old = PlaybackEngine(
                                viewModel = c.viewModel,
                                cache = c.downloadCache,
                                cacheFor = c.cacheFor,
                                browseCache = c.browseCache,
                            )
                            c.session = old
                            // Both jobs are launched on c.scope, so they can run at the same time.
                            c.swapJob = c.scope.launch(block = TrackSyncLambda(old, null, 3))
                            c.retryJob = c.scope.launch(block = SessionStepLambda(c, now, old, null, 1))
                        }
                    }
                }
            }

            3.toByte() -> {
                val content = value as ShareContent
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, content.text)
                }
                (target as Context).startActivity(
                    Intent.createChooser(send, content.title)
                )
            }

            4.toByte() -> {
                val peer = value as Peer?
                val owner = target as TalkieSession
                if (peer == null) {
                    // Peer gone: stop any talk in progress and clear the session.
                    if (owner.mutableState.value.talking != RecordMode.Off) owner.requestStop(null, false)
                    owner.parked = false
                    owner.sessionId = null
                    // The isInitialized check keeps the voice from being created just to stop it.
                    if (owner.voiceLazy.isInitialized()) {
                        owner.getVoice().engine.stop()
                        owner.scope.launch(owner.outDispatcher, block = TalkieSessionLambda(owner, null, 3))
                        owner.scope.launch(owner.micDispatcher, block = TalkieSessionLambda(owner, null, 4))
                    }
                    owner.mutableState.update { it.copy(friend = null, friendTalking = false) }
                } else {
                    // A new session starts only on an id change.
                    if (owner.sessionId != peer.peerId) {
                        owner.sessionId = peer.peerId
                        owner.scope.launch(owner.outDispatcher, block = TalkieSessionLambda(owner, null, 5))
                    }
                    val current = owner.mutableState.value
                    // Example: realtime goes from false to true while talking, so the rate becomes
                    // 24000; when not talking only the state changes.
                    if (current.realtime != peer.realtime
                        && current.talking != RecordMode.Off
                    ) {
                        // Talk stream is live: switch it to the new sample rate.
                        owner.getVoice().engine.setSampleRate(
                            if (peer.realtime) 24000 else 16000
                        )
                    }
                    // update applies the copy atomically to the MutableStateFlow.
                    owner.mutableState.update { it.copy(friend = peer.peerName, realtime = peer.realtime) }
                }
            }

            // The launcher-icon switch: its lines moved to LauncherIconCollector, which the start builds alone.
            5.toByte() -> LauncherIconCollector(kind, target).emit(value)

            else -> {
                (target as OfflineRadioHost).runOnMainThread(
                    RadioActionRunner(
                        target,
                        7,
                    )
                )
            }
        }
    }
}
