/*
 * Carries out one of two actions picked by kind. For kind 0 it sends a playback command to the
 * link session that turns auto mode on or off. For any other kind it reads the selected text from
 * the gesture state and, when autoDj is set, collapses the selection to its end and resets the
 * load state; it then copies the text to the clipboard if a holder exists.
 */
package unnamed

class AutoDjCoroutine(
    private val subject: Any,
    private val autoDj: Boolean,
    private val kind: Byte,
) {
    suspend fun run() {
        if (kind == 0.toByte()) {
            val session = subject as LinkSessionManager
            session.sendPacket(PlaybackCommand(if (autoDj) "autodj-on" else "autodj-off"))
            return
        }
        val state = subject as GestureState
        // An empty selection yields null, and the elvis return below then ends the run with
        // nothing copied.
        val track = if (TextClassificationUtils.isEmpty(state.currentValue().selection)) {
            null
        } else {
            val parent = StateFactory.selectedText(state.currentValue())
            if (autoDj) {
                val end = TextClassificationUtils.endOf(state.currentValue().selection)
                val selected = GestureState.withSelection(state.currentValue().text, Updater.range(end, end))
                state.onChange.invoke(selected)
                state.setState(LoadState.None)
            }
            parent
        } ?: return
        val clipboard = state.clipboard
        if (clipboard != null) {
            val clip = BaseItem.toClip(track)
            (clipboard as ClipboardHolder).owner.clipboardManager().setPrimaryClip(clip.clipData())
        }
    }
}
