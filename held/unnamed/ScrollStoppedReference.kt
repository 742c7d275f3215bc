/*
 * A two-argument function reference whose kind byte picks the action run on invoke: kind 0 starts
 * a media file task through the chat repository, and kinds 1 and 2 launch a ScrollStoppedTask on
 * the controller's scope. The first constructor binds a PlaybackController; the second always sets
 * kind 0.
 */
package unnamed

import java.io.File
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScrollStoppedReference : AdaptedFunctionReference, Function2<Any?, Any?, Any?> {
    val kind: Byte

    /**
     * Kind 2 names the trackpad callback and any other kind the mouse wheel one; the same byte is
     * what invoke branches on.
     */
    constructor(controller: PlaybackController, kind: Byte) : super(
        2,
        controller,
        PlaybackController::class.java,
        if (kind.toInt() == 2) "onTrackpadScrollStopped" else "onMouseWheelScrollStopped",
        if (kind.toInt() == 2) "onTrackpadScrollStopped-TH1AsA0(J)V" else "onMouseWheelScrollStopped-TH1AsA0(J)V",
        4,
    ) {
        this.kind = kind
    }

    constructor(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
        super(arity, receiver, owner, name, signature, flags) {
        this.kind = 0
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val mediaRef = p1 as MediaRef
                val file = p2 as File
                val chatViewModel = receiver as ChatViewModel
                val chatRepository: ChatRepository = chatViewModel.services.chatRepository
                val mediaId: String = mediaRef.id
                // The repository's installedDir is cast to the coroutine scope, and the task
                // starts on the immediate main dispatcher.
                val coroutineScope = chatRepository.installedDir as CoroutineScope
                coroutineScope.launch(Dispatchers.Main.immediate, block = MediaFileTask(chatRepository, mediaId, file, null, 0.toByte()))
            }
            1 -> {
                // Only the packed value of p1 is passed on; p2 is not used for the scroll kinds.
                val packedValue = (p1 as ue6).a
                val playbackController = receiver as PlaybackController
                playbackController.coroutineHost.scope().launch(block = ScrollStoppedTask(playbackController, packedValue, null, 1.toByte()))
            }
            else -> {
                val packedValue = (p1 as ue6).a
                val playbackController = receiver as PlaybackController
                playbackController.coroutineHost.scope().launch(block = ScrollStoppedTask(playbackController, packedValue, null, 2.toByte()))
            }
        }
        return Unit
    }
}
