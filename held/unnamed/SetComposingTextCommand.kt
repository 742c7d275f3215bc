/*
 * Replaces the current composition, or the selection when there is none, with the text. It marks
 * non-empty inserted text as the new composition and then collapses the selection to a cursor set
 * by newCursorPosition. Equality, hashing and toString use the text value and the cursor position.
 */
package unnamed

class SetComposingTextCommand(text: String, val newCursorPosition: Int) : EditCommand {
    val text: Track = Track(text)

    override fun apply(buffer: EditingBuffer) {
        val composingPrevEnd = buffer.compositionEnd
        val composingPrevStart = buffer.compositionStart
        // A compositionStart of -1 means there is no composition, so the selection bounds are used
        // instead.
        val replaceStart = if (composingPrevStart != -1) composingPrevStart else buffer.selectionStart
        val replaceEnd =
            if (composingPrevStart != -1) composingPrevEnd else buffer.selectionEnd

        buffer.replace(text.value, replaceStart, replaceEnd)
        if (text.value.length > 0) {
            buffer.setComposition(replaceStart, replaceStart + text.value.length)
        }

        // The new cursor is placed relative to a collapsed selection, otherwise relative to -1.
        val index = if (buffer.selectionStart == buffer.selectionEnd) {
            buffer.selectionEnd
        } else {
            -1
        }

        // If the selection ends at 5 after inserting "ab", a position of 1 gives 5, 0 gives 3 (the
        // start of the text), and -1 gives 2.
        val newCursorIndex = if (newCursorPosition > 0) {
            index + newCursorPosition - 1
        } else {
            index + newCursorPosition - text.value.length
        }

        // The clamp keeps the cursor inside the content, so a result from an index of -1 becomes
        // 0.
        val cursor = newCursorIndex.coerceIn(0, buffer.content.length())
        buffer.setSelection(cursor, cursor)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetComposingTextCommand) return false

        if (text.value != other.text.value) return false
        if (newCursorPosition != other.newCursorPosition) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.value.hashCode()
        result = 31 * result + newCursorPosition
        return result
    }

    override fun toString(): String {
        return "SetComposingTextCommand(text='${text.value}', newCursorPosition=$newCursorPosition)"
    }
}
