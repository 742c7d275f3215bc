/*
 * Packs many two-argument callable references into one class. Each constructor fixes a kind
 * together with the receiver, owner class, name and signature that the reference reports, and
 * invoke switches on kind alone to cast both arguments and act on the receiver. Kinds 1, 7 and 11
 * pass a Continuation through and return the callee's result. Kind 5 returns a Boolean. Kind 12
 * and any unmatched kind read waveform samples, and the remaining kinds return Unit. The owner,
 * name and signature strings never affect invoke, so changing what a kind does means editing its
 * invoke branch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.media.MediaPlayer
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Bound function reference of arity two; [kind] selects the referenced function.
 */
class FunctionRefLambda : FunctionReferenceImpl, Function2<Any?, Any?, Any?>, SuspendFunction {

    /**
     * Selects the invoke branch. Every constructor sets it once.
     */
    val kind: Byte

    /**
     * Gives explicit metadata for kinds 2, 3, 6, 7 and 8. Any other kind passed here reports
     * PlaybackViewModel.seekVoice, which matches the kind 0 branch. The three when blocks must
     * list the same kinds so that owner, name and signature stay consistent.
     */
    constructor(kind: Byte, receiver: Any?) : super(
        2,
        receiver,
        when (kind.toInt()) {
            2 -> TrackSyncHolder::class.java
            3 -> AudioPlayer::class.java
            6 -> AutoDjController::class.java
            7 -> AutoDjController::class.java
            8 -> AutoDjController::class.java
            else -> PlaybackViewModel::class.java
        },
        when (kind.toInt()) {
            2 -> "seek"
            3 -> "seek"
            6 -> "onToggleFolderPreset"
            7 -> "importerName"
            8 -> "onStemGains"
            else -> "seekVoice"
        },
        when (kind.toInt()) {
            2 -> "seek(JLkotlin/jvm/functions/Function1;)V"
            3 -> "seek(JLkotlin/jvm/functions/Function1;)V"
            6 -> "onToggleFolderPreset(Ljava/util/List;Z)V"
            7 -> "importerName(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
            8 -> "onStemGains(FF)V"
            else -> "seekVoice(Lcom/garmetix/core/co/chat/MediaRef;F)V"
        },
        0,
    ) {
        this.kind = kind
    }

    /**
     * Kind 12 is bound to WaveformReader.INSTANCE and reported as fromFile. Invoke ignores the
     * receiver for this kind and calls WaveformReader.readSamples.
     */
    constructor() : super(
        2,
        WaveformReader.INSTANCE,
        WaveformReader::class.java,
        "fromFile",
        "fromFile(Ljava/lang/String;J)[F",
        0,
    ) {
        kind = 12
    }

    /**
     * The caller supplies every value here, so the kind and the metadata must be chosen to agree.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>?,
        name: String?,
        signature: String?,
        flags: Int,
        kind: Byte,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.kind = kind
    }

    constructor(viewModel: PlaybackViewModel?) : super(
        2,
        viewModel,
        PlaybackViewModel::class.java,
        "moveInGame",
        "moveInGame(Ljava/lang/String;Ljava/lang/String;)V",
        0,
    ) {
        kind = 9
    }

    constructor(database: AppDatabase?) : super(
        2,
        database,
        DatabaseTransactions::class.java,
        "compatTransactionCoroutineExecute",
        "compatTransactionCoroutineExecute(Landroidx/room/RoomDatabase;Lkotlin/jvm/functions/Function1;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        1,
    ) {
        kind = 11
    }

    constructor(resolver: YouTubeResolver?) : super(
        2,
        resolver,
        YouTubeResolver::class.java,
        "radio",
        "radio(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0,
    ) {
        kind = 1
    }

    /**
     * Each branch casts receiver and arguments to the types its kind expects. A reference built
     * with a receiver that does not match its kind fails with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (kind.toInt()) {
            0 -> {
                val src = p1 as MediaRef
                val frac = (p2 as Number).toFloat()
                val vm = receiver as PlaybackViewModel
                val repo = vm.repository.voicePlayer
                val id = src.id
                val stateFlow = repo.stateSlot as MutableStateFlow<VoicePlaybackState>
                val mp = repo.playerSlot as MediaPlayer?
                if (mp != null && stateFlow.value.mediaId == id) {
                    val posMs = (frac.coerceIn(0.0f, 1.0f) * stateFlow.value.durationMs).toLong()
                    // An exception inside seekTo is swallowed, so the state flow is still updated
                    // with posMs.
                    runCatching {
                        mp.seekTo(posMs.toInt())
                    }
                    stateFlow.update {
                        VoicePlaybackState.copyWith(it, false, posMs, 0.0f, 27)
                    }
                }
                Unit
            }

            1 -> {
                val query = p1 as String
                val continuation = p2 as Continuation<Any?>
                (receiver as YouTubeResolver).radio(query, continuation)
            }

            2 -> {
                val position = (p1 as Number).toLong()
                val syncCallback = p2 as Function1<Any?, Any?>
                val holder = receiver as TrackSyncHolder

                // The position is recorded first. Then an active session's source is interrupted,
                // the request controller is signalled, and finally a TaskRunnable carrying the
                // callback is queued on the executor.
                holder.pendingPosition.set(position)
                // Interruption happens only while the holder is active. The signal below is sent
                // whenever the session has a request, whether or not the holder is active.
                if (holder.active) {
                    val req = holder.session
                    if (req != null) {
                        val source = req.second as AudioSource?
                        source?.interrupt()
                    }
                }

                val current = holder.session
                if (current != null) {
                    val request = current.first as AudioRequest?
                    if (request != null) {
                        // trySend does not suspend. If the channel cannot take the signal right
                        // away, the signal is not delivered.
                        request.controller.signals.trySend(Unit)
                    }
                }

                holder.executor.execute(TaskRunnable(holder, syncCallback, 10))
                Unit
            }

            3 -> {
                val position = (p1 as Number).toLong()
                val syncCallback = p2 as Function1<Any?, Any?>
                (receiver as AudioPlayer).seek(position, syncCallback)
                Unit
            }

            4 -> {
                val prev = p1 as FocusStatus
                val curr = p2 as FocusStatus
                val node = receiver as FocusTrackingNode

                // Acts only while tracking, and only when hasFocus differs between prev and curr.
                // Two statuses with the same focus do nothing.
                if (node.isTracking) {
                    val isFocused = curr.hasFocus()
                    if (isFocused != prev.hasFocus()) {
                        if (isFocused) {
                            val handleRef = Ref.ObjectRef<FocusHandle?>()
                            // handleRef is read after observeReads returns. If it is still null,
                            // nothing is acquired and focusHandle becomes null.
                            NodeObservers.observeReads(node, ObserverLambda(handleRef, node, 20))
                            val element = handleRef.element
                            var acquired: FocusHandle? = null
                            if (element != null) {
                                element.acquire()
                                acquired = element
                            }
                            node.focusHandle = acquired
                        } else {
                            // Losing focus releases any held handle and clears it, so a later gain
                            // of focus acquires a new one.
                            val handle = node.focusHandle
                            handle?.release()
                            node.focusHandle = null
                        }
                    }
                }
                Unit
            }

            5 -> {
                val descriptor = p1 as ElementDescriptor
                val index = (p2 as Number).toInt()
                val marker = receiver as ElementMarker
                // Set only for a required element whose descriptor accepts null.
                var unmarkedNull = true
                if (descriptor.isOptionalAt(index) || !descriptor.elementAt(index).acceptsNull()) {
                    unmarkedNull = false
                }
                // The flag is stored on the marker and also returned as the call's result. For
                // example, an optional index yields false even when its element accepts null.
                marker.isUnmarkedNull = unmarkedNull
                unmarkedNull
            }

            6 -> {
                val ids = p1 as List<*>
                val recalc = p2 as Boolean
                val ctrl = receiver as AutoDjController
                // Launches PresetToggleTask and returns at once. The toggle finishes later in the
                // controller's scope.
                UiExtensions.scopeOf(ctrl).launch(
                    block = PresetToggleTask(ctrl, ids, recalc, null) as suspend CoroutineScope.() -> Unit,
                )
                Unit
            }

            7 -> {
                val id = p1 as String
                // The callee's return value, including a coroutine suspension marker, is passed
                // straight back as invoke's result. Kinds 1 and 11 do the same.
                val continuation = p2 as Continuation<Any?>
                (receiver as AutoDjController).importerName(id, continuation)
            }

            8 -> {
                val trimBefore = (p1 as Number).toFloat()
                val trimAfter = (p2 as Number).toFloat()
                val mixer = (receiver as AutoDjController).stemMixer
                // Holding mixer.lock keeps the engine gains and the stored state changing
                // together.
                synchronized(mixer.lock) {
                    val state = mixer.state.value as? LiveTrackState
                    // Applies only when the state is a LiveTrackState and both inputs are finite.
                    // NaN and infinities fail the abs check.
                    if (state != null &&
                        (Math.abs(trimBefore) <= Float.MAX_VALUE && Math.abs(trimAfter) <= Float.MAX_VALUE)
                    ) {
                        // For example, (1.4, -0.2) becomes (1.0, 0.0). These are set as gains 0
                        // and 1, and the new state keeps the old trackId and duration.
                        val clampedBefore = trimBefore.coerceIn(0.0f, 1.0f)
                        val clampedAfter = trimAfter.coerceIn(0.0f, 1.0f)
                        mixer.engine.setGain(clampedBefore, 0)
                        mixer.engine.setGain(clampedAfter, 1)
                        mixer.state.value = LiveTrackState(
                            state.trackId,
                            clampedBefore,
                            clampedAfter,
                            state.duration,
                        )
                    }
                }
                Unit
            }

            9 -> {
                val sessionId = p1 as String
                val moveNotation = p2 as String
                val vm = receiver as PlaybackViewModel
                val games = vm.repository.games
                var session = games.find(sessionId)
                if (session != null) {
                    // A move applies only to a found session with status Playing, a non-null
                    // board, no outcome yet, and a move that applyMove accepts. Otherwise nothing
                    // changes.
                    if (session.status != GameStatus.Playing) {
                        session = null
                    }
                    if (session != null) {
                        val sideToMove = session.turn
                        val board = session.board()
                        if (board != null &&
                            (session.outcome(board) == null && board.applyMove(sideToMove, moveNotation) != null)
                        ) {
                            // The move is appended as turn:move, so a turn T with move e4 adds
                            // T:e4. The current time is passed along in the same copy.
                            val updated = GameSession.copy(
                                session,
                                null,
                                session.moves + "$sideToMove:$moveNotation",
                                System.currentTimeMillis(),
                                null,
                                703,
                            )
                            // If the updated board has an outcome, the saved copy is marked Over.
                            // sync is called with updated in both cases.
                            games.save(
                                if (updated.outcome(updated.board()) != null) {
                                    GameSession.copy(updated, GameStatus.Over, null, 0L, null, 991)
                                } else {
                                    updated
                                },
                            )
                            games.sync(updated, "moves")
                        }
                    }
                }
                Unit
            }

            10 -> {
                val uri = p1 as String
                val tier = p2 as String
                val controller = receiver as DownloadController2
                // Starts DownloadTask in the controller's own scope and returns Unit without
                // waiting.
                controller.scope.launch(
                    block = DownloadTask(controller, uri, tier, null) as suspend CoroutineScope.() -> Unit,
                )
                Unit
            }

            11 -> {
                val block = p1 as Function1<Any?, Any?>
                val continuation = p2 as Continuation<Any?>
                DatabaseTransactions.compatTransactionCoroutineExecute(
                    receiver as AppDatabase,
                    block,
                    continuation,
                )
            }

            else -> {
                // Kind 12 and any unmatched kind end up here. The receiver is not used: the string
                // is wrapped in PathQuery with kind 2 and read with the given length.
                val src = p1 as String
                val length = (p2 as Number).toLong()
                WaveformReader.readSamples(length, PathQuery(src, 2))
            }
        }
}
