/*
 * Routes each value collected from a flow to one handler chosen by kind, casting first and second
 * to the types that handler needs, so a mismatched pair throws on the first emit. Kind 0 forwards
 * link events, 1 drives audio fetching, 2 handles talk state and audio packets, 3 tracks active
 * items, and 4 reports a failed or cancelled import. Any other kind loads more once a scrolled
 * index nears the end.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.garmetix.engine.voice.NativeVoice
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One [kotlinx.coroutines.flow.Flow.collect] collector covering several event types; delegates per [kind]. */
class EventCollector(
    val first: Any,
    val second: Any,
    val kind: Byte,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = when (kind.toInt()) {
        0 -> {
            val link = first as MessageLink
            val logger = second as LinkSessionManager
            // Leave events notify the link, silent and decline events are consumed, and anything
            // else, including null, is re-emitted on notifyFlow.
            when (value) {
                is PeerLeftEvent -> link.notifyLeft("left")
                is SilentEvent -> { }
                Decline -> { }
                else -> logger.notifyFlow.emit(value)
            }
            Unit
        }
        1 -> {
            val scope = first as CoroutineScope
            val cfg = second as AudioFetcher
            val chunkMs = cfg.pending
            // Values of any other type are ignored.
            when (value) {
                is Want -> {
                    // The hash "catalog" sends the catalog instead of serving an item, launched in
                    // the caller's scope.
                    if (value.hash == "catalog") {
                        scope.launch { cfg.sendCatalog() }
                    } else {
                        val u = value.server
                        val jobB = cfg.scope
                        // requested.add returns false for a hash already seen, so each hash is
                        // served at most once; when cfg.scope is null the request is dropped
                        // without being recorded.
                        if (jobB != null && cfg.requested.add(value.hash)) {
                            jobB.launch { cfg.serve(value.hash, u) }
                        }
                    }
                }
                is SendingInfo -> {
                    val sv = value
                    // Completes the waiter registered under this hash; if no waiter exists, the
                    // reply is ignored.
                    chunkMs[sv.hash]?.complete(sv)
                }
                is Unavailable -> {
                    val u = value
                    chunkMs[u.hash]?.complete(u)
                }
                is PlaybackEvent2 -> {
                    val evt = value
                    scope.launch {
                        // A serverId of "local" only reports a property change; any other server
                        // starts a receive expecting expectedBytes.
                        if (evt.serverId == "local") cfg.onPropertiesChanged(evt.remoteId)
                        else cfg.startReceive(evt, evt.remoteId, evt.serverId, evt.expectedBytes)
                    }
                }
            }
            Unit
        }
        2 -> {
            val session = first as TalkieSession
            when (value) {
                is TalkStateEvent -> {
                    val peer = session.connection.peer.value
                    if (peer != null) {
                        // Marks the peer as talking, sets both timestamps from the clock, rearms
                        // the timeout and enables capture before the UI refresh.
                        if (value.talking) {
                            AppLog.log('I', "walkie-talkie: " + peer.name + " is talking", null)
                            session.remoteTalking = true
                            session.talkStart = session.clock()
                            session.lastActivity = session.clock()
                            session.scheduleTimeout()
                            session.capture.setEnabled(true)
                            session.refreshUi()
                            // Both sides pressed at once: the side with the lower id keeps talking.
                            if (session.state.value.mode != TalkMode.Off && !session.listenOnly &&
                                session.selfId().compareTo(peer.id) > 0
                            ) {
                                AppLog.log('I', "walkie-talkie: both talked at once; " + peer.name + " keeps the air", null)
                                // Example: selfId "b" against peer id "a" compares greater than
                                // zero, so this side yields; in Off mode or listen-only mode there
                                // is nothing to yield.
                                session.applyStatus(YieldToPeer(peer.name), true)
                            }
                        } else {
                            session.remoteTalking = false
                            val player = session.player()
                            // Packs the closing fields into a final frame, with an empty second
                            // payload and the last flag set, and hands it to the player's voice.
                            val bytes = FrameCodec.pack(
                                value.closingData,
                                value.closingLength.toInt(),
                                value.closingInfo,
                                ByteArray(0),
                                0,
                                true,
                            )
                            NativeVoice.K(player.voice, bytes)
                        }
                        // Checking isInitialized first means reading the flag never creates the
                        // player.
                        session.state.update {
                            it.copy(
                                receiving = session.remoteTalking ||
                                    session.playerLazy.isInitialized() && session.player().voice.I(),
                            )
                        }
                    }
                }
                is EncodedPacketsEvent -> {
                    for (b64 in value.packets) {
                        // Entries that are not valid Base64 are skipped, so one bad entry does not
                        // drop the rest.
                        val frame = runCatching { Base64.getDecoder().decode(b64) }.getOrNull() ?: continue
                        session.enqueueFrame(frame)
                    }
                }
            }
            Unit
        }
        3 -> {
            @Suppress("UNCHECKED_CAST")
            val active = first as ArrayList<Any>
            // Other values leave the list unchanged, but the flag is still rewritten from its
            // size.
            when (value) {
                is AddItemChange -> active += value
                is FocusExit -> active -= value.start
            }
            @Suppress("UNCHECKED_CAST")
            (second as MutableState<Boolean>).value = active.isNotEmpty()
            Unit
        }
        4 -> {
            val rec = value as DownloadRecord?
            if (rec != null && rec.state.isTerminal() && (first as LinkImportViewModel).importId == second as UUID) {
                val prev = (first as LinkImportViewModel).importState.value
                // If the state already shows running or done, the record changes nothing.
                val handled = prev?.isRunning == true || prev?.isDone == true
                if (!handled) {
                    when (rec.state) {
                        // Success needs no message; cancellation gets its own text, and any other
                        // terminal state gets the generic one.
                        ReferenceState.SUCCEEDED -> { }
                        else -> {
                            // With no previous state, a new one titled Import with zeroed counters
                            // carries the message.
                            val err =
                                if (rec.state == ReferenceState.CANCELLED) "Import cancelled" else "Import could not run. Check the log for details."
                            (first as LinkImportViewModel).importState.value =
                                (prev ?: ImportState("Import", err, 0, 0, 0f)).withMessages(err, err)
                        }
                    }
                }
            }
            Unit
        }
        else -> {
            val page = first as ConfigHolder
            // Example: with 20 items, any index of 14 or more invokes the callback, and every
            // later index invokes it again.
            if ((value as Number).toInt() >= page.layoutInfo().itemCount - 6) {
                @Suppress("UNCHECKED_CAST")
                (second as () -> Unit).invoke()
            }
            Unit
        }
    }
}
