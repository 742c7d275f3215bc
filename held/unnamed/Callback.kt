/*
 * Packages single screen actions as zero-argument function references: each constructor records
 * the bound receiver plus a reflection owner, name and signature, and invoke switches on variant
 * to cast the receiver and run the matching action. Most branches return Unit, variant 6 returns
 * whether recording started, and variants 7, 8 and 18 pass through their callee's result.
 * Background work is launched on the receiver's scope and not awaited, so invoke returns before
 * that work finishes. The receiver's runtime type must match the type the variant's branch casts
 * to, or the cast throws ClassCastException.
 */
package unnamed

import android.content.Context
import android.media.MediaPlayer
import java.io.File
import kotlin.collections.CollectionsKt
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Bound function reference that runs one of several screen actions, selected by [variant]. */
class Callback(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val variant: Byte,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {

    /**
     * Reflection owner, name and signature come from the companion tables, and variants those
     * tables don't list fall back to their default entries.
     */
    constructor(variant: Byte, receiver: Any?) :
        this(0, receiver, ownerOf(variant), nameOf(variant), signatureOf(variant), 0, variant)

    /**
     * Both PlaylistPlayer variants, 19 and 20, report the same forgetHandoff name and signature.
     */
    constructor(player: PlaylistPlayer, variant: Byte) :
        this(0, player, PlaylistPlayer::class.java, "forgetHandoff", "forgetHandoff()V", 0, variant)

    /**
     * Name and signature both derive from controllerNameOf, so variant 28 yields onShuffleAll and
     * onShuffleAll()V.
     */
    constructor(controller: AutoDjController, variant: Byte) :
        this(0, controller, AutoDjController::class.java, controllerNameOf(variant), controllerNameOf(variant) + "()V", 0, variant)

    /**
     * Always uses variant 21, whose branch cancels the bound call.
     */
    constructor(call: DefaultHttpCall) :
        this(0, call, HttpCall::class.java, "cancel", "cancel()V", 0, 21)

    override fun invoke(): Any? = when (variant.toInt()) {
        // Variants 0, 3 and 4 differ only in the mode passed to BackupTask (1, 0 and 2
        // respectively), and the task is launched without waiting for it.
        0 -> {
            val a = receiver as TextChipContent
            OwnerScopes.scopeOf(a).launch {
                BackupTask(a, 1).run()
            }
            Unit
        }
        // Variants 1 and 2 run the same step, publishing IdleStatus with the same argument.
        1 -> {
            val a = receiver as TextChipContent
            RetryWorker.publishStatus(a.retryWorker, IdleStatus, 2)
            Unit
        }
        2 -> {
            val a = receiver as TextChipContent
            RetryWorker.publishStatus(a.retryWorker, IdleStatus, 2)
            Unit
        }
        3 -> {
            val a = receiver as TextChipContent
            OwnerScopes.scopeOf(a).launch {
                BackupTask(a, 0).run()
            }
            Unit
        }
        4 -> {
            val a = receiver as TextChipContent
            OwnerScopes.scopeOf(a).launch {
                BackupTask(a, 2).run()
            }
            Unit
        }
        5 -> {
            val viewModel = receiver as PlaybackViewModel
            val repository = viewModel.repository
            val player = repository.player
            val state = player.state as MutableStateFlow<VoiceState>
            val speed = state.value.speed
            // Cycles 1.0 to 1.5 to 2.0 and back to 1.0, and any other stored speed, such as 1.25,
            // resets to 1.0.
            val nextSpeed: Float = when {
                speed == 1.0F -> {
                    1.5F
                }
                speed == 1.5F -> {
                    2.0F
                }
                else -> {
                    1.0F
                }
            }
            // The compare-and-set loop retries if another writer changed the state in between, so
            // their changes to other fields survive and only the speed is replaced.
            while (true) {
                val current = state.value
                val updated = current.copy(
                    speed = nextSpeed
                )
                if (state.compareAndSet(current, updated)) {
                    break
                }
            }
            val mp = player.mediaPlayer as MediaPlayer?
            if (mp != null) {
                // The speed is pushed to the MediaPlayer only while playing, and when paused or
                // without a player only the state holds the new value.
                if (state.value.playing) {
                    PlayerController.setPlaybackSpeed(mp, nextSpeed)
                }
            }
            Unit
        }
        6 -> {
            val viewModel = receiver as PlaybackViewModel
            val repository = viewModel.repository
            val recorder = repository.recorder
            val directories = repository.directories
            val tmpDir = File(directories.root, "tmp")
            // The tmp directory is created on every call, even when recording does not start.
            tmpDir.mkdirs()
            var started = false
            // Zero is Android's PERMISSION_GRANTED, and without the permission a PermissionMissing
            // event is sent and false is returned.
            val micGranted = Permissions.check(recorder.environment.context as Context, "android.permission.RECORD_AUDIO") == 0
            if (micGranted) {
                // Recording starts only when no mode is active and nothing is already recording,
                // so a repeated tap returns false instead of starting a second session.
                if (recorder.modeState.value.mode == RecordMode.Off && !recorder.recorderState.value.isRecording) {
                    val done = CompletableDeferred<Unit>()
                    // The deferred is stored on the recorder before the task is launched, so it is
                    // already in place when RecordingTask runs.
                    recorder.pendingResult = done
                    val ms = (recorder.clock.invoke() as Number).toLong()
                    // The recorder state is stamped with the clock's current reading before
                    // playback is paused and the recording work is launched on the recorder's IO
                    // context.
                    recorder.recorderState.value = RecorderState(ms, 4)
                    recorder.session().player.setPaused(true)
                    recorder.onRecordingStarted()
                    recorder.scope.launch(recorder.ioContext) {
                        RecordingTask(recorder, done, tmpDir).run()
                    }
                    started = true
                }
            } else {
                recorder.sendEvent(PermissionMissing)
            }
            // True only when the recording task was launched.
            started
        }
        7 -> {
            val a = receiver as LinkSessionManager
            a.reconnect()
        }
        8 -> {
            val a = receiver as PlaybackViewModel
            a.talkPress()
        }
        9 -> {
            val a = receiver as PlaybackViewModel
            val repository = a.repository
            repository.recorder.finish(null, false)
            Unit
        }
        10 -> {
            val a = receiver as PlaybackViewModel
            a.talkDismiss()
            Unit
        }
        11 -> {
            val a = receiver as PlaybackViewModel
            a.closeOverlay()
            Unit
        }
        12 -> {
            val a = receiver as PlaybackViewModel
            a.message.value = null
            Unit
        }
        13 -> {
            val a = receiver as PlaybackViewModel
            a.closeOverlay()
            Unit
        }
        14 -> {
            val a = receiver as PlaybackViewModel
            a.closeOverlay()
            Unit
        }
        15 -> {
            val a = receiver as PlaybackViewModel
            val repository = a.repository
            repository.scope.launch {
                SessionTask(repository, 0).run()
            }
            Unit
        }
        16 -> {
            val a = receiver as PlaybackViewModel
            a.closeOverlay()
            Unit
        }
        17 -> {
            val a = receiver as PlaybackViewModel
            val r = a.repository.connectionEvents
            // A Failed event is replaced with Idle, and any other value is written back unchanged,
            // which leaves it as it was.
            while (true) {
                val s = r.value
                val newConnectionEvent = if (s is ConnectionEvent.Failed) {
                    ConnectionEvent.Idle
                } else {
                    s
                }
                if (r.compareAndSet(s, newConnectionEvent)) break
            }
            Unit
        }
        18 -> {
            val a = receiver as ContextMenuHost
            a.data()
        }
        19 -> {
            val a = receiver as PlaylistPlayer
            a.forgetHandoff()
            Unit
        }
        20 -> {
            val player = receiver as PlaylistPlayer
            player.forgetHandoff()
            Unit
        }
        21 -> {
            val call = receiver as DefaultHttpCall
            call.cancel()
            Unit
        }
        22 -> {
            val a = receiver as AutoDjController
            a.sourceState.value = CoPanel
            Unit
        }
        23 -> {
            val a = receiver as AutoDjController
            val job = a.progressJob
            // A new LibraryTask is launched only when none was started or the last one is no
            // longer active, so repeated taps don't stack runs.
            if (job == null || !job.isActive) {
                a.progressJob = OwnerScopes.scopeOf(a).launch {
                    LibraryTask(1, a).run()
                }
            }
            Unit
        }
        24 -> {
            val controller = receiver as AutoDjController
            val isRepeating: Boolean = controller.repeatOn.value as Boolean
            // A repeating state maps to mode 0, and a non-repeating state runs prepareRepeat and
            // maps to mode 1. Without a session no mode is set, but prepareRepeat has still run.
            val v = if (isRepeating) {
                0
            } else {
                1
            }
            if (!isRepeating) {
                controller.prepareRepeat()
            }
            controller.queue.session?.setRepeatMode(v)
            Unit
        }
        25 -> {
            val controller = receiver as AutoDjController
            controller.openMenu()
            Unit
        }
        26 -> {
            val a = receiver as AutoDjController
            a.sourceState.value = YouTubePanel
            Unit
        }
        27 -> {
            val a = receiver as AutoDjController
            a.sourceState.value = SkinsPanel
            Unit
        }
        28 -> {
            val controller = receiver as AutoDjController
            // Acts only when the library state is a BackupList with at least one item, and
            // otherwise nothing changes.
            val list = controller.libraryState.value as? BackupList
            val items = list?.items
            if (items != null) {
                if (items.isNotEmpty()) {
                    // Any running play job is cancelled before queuing, then playback starts from
                    // index 0 and the view switches to the player panel.
                    controller.playJob?.cancel()
                    controller.queue.play(CollectionsKt.r(items), 0)
                    controller.sourceState.value = PlayerPanel
                }
            }
            Unit
        }
        else -> {
            val a = receiver as AutoDjController
            a.onAutoDjToggle()
            Unit
        }
    }

    private companion object {
        /**
         * These tables only feed the reference's reflective metadata and equality, and the action
         * actually run comes from invoke's branches.
         */
        fun ownerOf(variant: Byte): Class<*> = when (variant.toInt()) {
            1, 2, 3, 4 -> TextChipContent::class.java
            5, 6, 8, 9, 10, 12 -> PlaybackViewModel::class.java
            18 -> ContextMenuHost::class.java
            23, 24, 25 -> AutoDjController::class.java
            else -> TextChipContent::class.java
        }

        /**
         * Variants missing here, such as 0 and 7, get the connect name.
         */
        fun nameOf(variant: Byte): String = when (variant.toInt()) {
            1 -> "dismiss"
            2 -> "dismiss"
            3 -> "backUpNow"
            4 -> "disconnect"
            5 -> "cycleVoiceSpeed"
            6 -> "startNote"
            8 -> "talkPress"
            9 -> "talkRelease"
            10 -> "talkDismiss"
            12 -> "dismissMessage"
            18 -> "data"
            23 -> "onEnrichLibraryNow"
            24 -> "onToggleRepeat"
            25 -> "openMenu"
            else -> "connect"
        }

        /**
         * Signatures use JVM descriptor form, and the trailing Z marks the two entries whose
         * actions return Boolean.
         */
        fun signatureOf(variant: Byte): String = when (variant.toInt()) {
            1 -> "dismiss()V"
            2 -> "dismiss()V"
            3 -> "backUpNow()V"
            4 -> "disconnect()V"
            5 -> "cycleVoiceSpeed()V"
            6 -> "startNote()Z"
            8 -> "talkPress()Z"
            9 -> "talkRelease()V"
            10 -> "talkDismiss()V"
            12 -> "dismissMessage()V"
            18 -> "data()Landroidx/compose/foundation/text/contextmenu/data/TextContextMenuData;"
            23 -> "onEnrichLibraryNow()V"
            24 -> "onToggleRepeat()V"
            25 -> "openMenu()V"
            else -> "connect()V"
        }

        /**
         * Variant 22 and any other value not listed give openCo.
         */
        fun controllerNameOf(variant: Byte): String = when (variant.toInt()) {
            26 -> "openYouTube"
            27 -> "openSkins"
            28 -> "onShuffleAll"
            29 -> "onAutoDjToggle"
            else -> "openCo"
        }
    }
}
