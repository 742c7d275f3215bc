package unnamed

/**
 * Commit text into the editing buffer.
 *
 * If a composition is active, the text replaces it; otherwise it replaces the selection.
 *
 * After this edit the cursor is placed relative to the collapsed selection left by the
 * insertion: a positive [newCursorPosition] moves it by `newCursorPosition - 1`, any
 * other value by `newCursorPosition - text.length`.
 *
 * @param a the text to commit.
 * @param newCursorPosition how to compute the cursor position after the insertion.
 */
class CommitTextCommand(val a: ch, val newCursorPosition: Int) :
    mj1 {
    constructor(text: String, newCursorPosition: Int) : this(ch(text), newCursorPosition)

    override fun a(buffer: oj) {
        // d == -1 means no composition, so the selection b..c is replaced instead.
        if (buffer.d != -1) {
            buffer.d(a.e, buffer.d, buffer.e)
        } else {
            buffer.d(a.e, buffer.b, buffer.c)
        }

        // Anchor at the cursor if the selection is collapsed, otherwise at -1.
        val newCursorPos = buffer.c.let { if (buffer.b == it) it else -1 }
        // For example, inserting "abc" at 5 leaves the anchor at 8. A value of 1 keeps 8, 0 gives
        // 5 and -2 gives 3.
        val updatedCursorPos =
            if (newCursorPosition > 0) {
                newCursorPos + newCursorPosition - 1
            } else {
                newCursorPos + newCursorPosition - a.e.length
            }

        // Make sure the cursor in the updated buffer range.
        val targetPos = updatedCursorPos.coerceIn(0, buffer.a.a())
        // Clamped to 0..buffer.a.a(), which also covers results from a -1 anchor.
        buffer.f(targetPos, targetPos)
    }

    /**
     * Compares the text a.e rather than the ch wrapper, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommitTextCommand) return false

        if (a.e != other.a.e) return false
        if (newCursorPosition != other.newCursorPosition) return false

        return true
    }

    override fun hashCode(): Int {
        var result = a.e.hashCode()
        result = 31 * result + newCursorPosition
        return result
    }

    override fun toString(): String =
        "CommitTextCommand(text='${a.e}', newCursorPosition=$newCursorPosition)"
}
