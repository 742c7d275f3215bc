/*
 * Packs one of several UI or download actions into a single no-argument function object, chosen by
 * `variant`. The five untyped slots hold different values for each variant, and `invoke` casts
 * them back. The secondary constructors fix which argument lands in which slot. Most branches act
 * only by changing the `MutableState` holders and calling the callbacks they are handed. `invoke`
 * returns `Unit`, except that variant 4 returns a `DownloadedAudio`.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.garmetix.plugin.api.DownloadedAudio
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * The slots are untyped, so a slot holding the wrong type for its variant fails only when `invoke`
 * runs, with a `ClassCastException`.
 */
class ActionTask(
    private val owner: Any?,
    private val callback: Any?,
    private val target: Any?,
    private val text: Any?,
    private val state: Any?,
    private val variant: Byte
) : () -> Any? {
    /**
     * Swaps two arguments: `target` goes to the third slot and `callback` to the second. Variant 1
     * reads them from those slots.
     */
    constructor(
        owner: PlaybackViewModel,
        target: ActionCallbacks,
        text: String,
        callback: () -> Unit,
        state: MutableState<Any?>
    ) : this(owner, callback, target, text, state, 1)

    /**
     * Puts the `File` in the `callback` slot and the progress lambda in `target`, which is the
     * layout branch 4 and the else branch read. The caller picks the variant.
     */
    constructor(
        owner: Any?,
        text: String,
        callback: File,
        target: Function1<*, *>,
        state: CoroutineContext,
        variant: Byte
    ) : this(owner, callback, target, text, state, variant)

    constructor(
        callback: () -> Intent?,
        owner: PlayerUiState,
        target: () -> Unit,
        text: MutableState<Any?>,
        state: ErrorSink
    ) : this(owner, callback, target, text, state, 6)

    override fun invoke(): Any? {
        // Any variant outside 0 to 6 falls through to the else download branch.
        when (variant.toInt()) {

        0 -> (owner as MenuAction).show(
            callback as () -> Unit,
            target as WindowFlagSet,
            text as String,
            state as LayoutDirection
        )

        1 -> {
            val hostCard = owner as PlaybackViewModel
            val user = target as ActionCallbacks
            val message = text as String
            val onSent = callback as () -> Unit
            val draft = state as MutableState<Any?>
            // The request is queued only when the draft is not blank. If `queueFriendRequest`
            // returns false, the draft stays and `onSent` is skipped.
            if ((draft.value as String).isNotBlank() && hostCard.repository.queueFriendRequest(
                    user.key,
                    (draft.value as String),
                    message
                )
            ) {
                // The draft is cleared before `onSent` runs, so the callback already sees it
                // empty.
                draft.value = ""
                onSent()
            }
        }

        2 -> {
            val parse = owner as SuggestionSource?
            val host = callback as TogetherState
            val text = target as MutableState<Any?>
            val selected = this.text as MutableState<Any?>
            val enabled = state as GameSession?
            if ((text.value as String).isNotBlank()) {
                // Without a parser the text is always said, quoting the selected message's text,
                // and the input is cleared.
                if (parse == null) {
                    host.onSay((text.value as String), (selected.value as ChatMessage?)?.text)
                    text.value = ""
                    selected.value = null
                } else {
                    val move = parse.transform(text.value as String)
                    // With a parser, input that yields no move and has `keepEmpty` false is left
                    // untouched. With `keepEmpty` false and a move, only the move is sent, and
                    // only when a session exists.
                    if (parse.keepEmpty || move != null) {
                        if (parse.keepEmpty) host.onSay(
                            (text.value as String),
                            (selected.value as ChatMessage?)?.text
                        )
                        if (move != null && enabled != null) host.gameActions.handler(enabled.id, move)
                        text.value = ""
                        selected.value = null
                    }
                }
            }
        }

        3 -> {
            val viewModel = owner as AutoDjController
            val flow = viewModel.sourceState
            val host = callback as HomeViewModel
            val callback = target as PlaybackViewModel
            val target = text as YoutubeRadioViewModel
            val owner = (state as MutableState<Any?>).value
            // Values are compared by equality with the source objects. Values that match no branch
            // do nothing.
            if (owner == RestoreSource) {
                // `currentSource` must be published before it is reset to `NoSource`. Swapping
                // these two lines would publish `NoSource`.
                flow.value = viewModel.currentSource
                viewModel.currentSource = NoSource
            } else if (owner == ResetSource) {
                flow.value = NoSource
            } else if (owner is ContentWrapper) {
                viewModel.updateSourceState()
            } else if (owner == PlainSource || owner == BasicSource || owner == SimpleSource || owner == StaticSource || owner == FixedSource) {
                viewModel.clearSource()
            } else if (owner == HomeSource) {
                // Tries the screen's own back handling first. The source is cleared only when that
                // handling reports false.
                if (!host.popBackStack()) viewModel.clearSource()
            } else if (owner == PlaybackSource) {
                if (!callback.restorePreviousState()) viewModel.clearSource()
            } else if (owner == YoutubeRadioSource) {
                if (!target.refreshScreenState()) viewModel.clearSource()
            }
        }

        4 -> {
            val audioDownloader = owner as MediaDownloader
            val aid = text as String
            val outputFile = callback as File
            val callback = target as (Any?) -> Unit
            val asDownloadProgressCallback = state as CoroutineContext
            // Called directly inside `invoke`. If the download throws, the log line and the return
            // are both skipped.
            audioDownloader.connectivity.downloadWithStrategies(
                aid,
                outputFile,
                CancelCheck(asDownloadProgressCallback, 0),
                callback
            )
            Log.i("PluginImport", "${audioDownloader.config.name} downloaded '$aid'")
            return DownloadedAudio(outputFile)
        }

        5 -> {
            val blocks = owner as MutableState<Any?>
            val query = callback as MutableState<Any?>
            val text = target as MutableState<Any?>
            val flag = this.text as MutableState<Any?>
            val counter = state as MutableState<Any?>
            blocks.value = null
            // Clears the results, lowers one flag and raises another. `counter` must hold a
            // `Number`, and each call stores a new value, for example 3 becomes 4.
            query.resetFlag()
            text.value = null
            flag.setFlag(true)
            counter.value = (counter.value as Number).toInt() + 1
        }

        6 -> {
            val state = owner as PlayerUiState
            val onDismiss = target as () -> Unit
            val captureTextArg = text as MutableState<Any?>
            val myData = this.state as ErrorSink
            val packages = listOf(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")),
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"))
            )
            // `listOfNotNull` drops a null intent from the callback. The settings intent is always
            // present.
            val default = listOfNotNull(
                (callback as () -> Intent?)(),
                Intent("com.android.settings.TTS_SETTINGS"),
            )
            // With an empty queue, the two store intents are tried first. Otherwise the callback
            // intent and the settings intent come first.
            val intents = if (state.queue.isEmpty()) packages + default else default + packages
            captureTextArg.value = true
            if (intents.isNotEmpty()) {
                for (intent in intents) {
                    // The first intent that starts without throwing ends the branch, leaving the
                    // flag true and skipping `onDismiss`.
                    if (runCatching { myData.startActivity(intent) }.isSuccess) return Unit
                }
            }
            // This line is reached only when every intent fails, so the flag is reset and the
            // dialog is dismissed.
            captureTextArg.value = false
            onDismiss()
        }

        else -> {
            val audioDownloader = owner as AudioDownloader
            val aid = text as String
            val outputFile = callback as File
            val callback = target as (Any?) -> Unit
            val asDownloadProgressCallback = state as CoroutineContext
            // Builds a watch URL from `aid` and wraps progress in an `ActionRunner`. Unlike
            // variant 4, it returns `Unit`.
            audioDownloader.settingsStore.downloadWithStrategies(
                "https://www.youtube.com/watch?v=$aid",
                outputFile,
                ActionRunner(audioDownloader, asDownloadProgressCallback, 24),
                callback
            )
        }
        }
        return Unit
    }

}
