package unnamed

class CursorNavigator : BaseNavigator() {
    lateinit var layoutResult: LayoutResult

    lateinit var node: NodeInfo

    fun bind(text: String, result: LayoutResult, node: NodeInfo) {
        this.text = text
        layoutResult = result
        this.node = node
    }

    /**
     * Returns the range from position to the end of the line one node-height below. Returns null
     * for empty text, a position at or past the end, or unreadable bounds.
     */
    override fun getRangeBelow(position: Int): IntArray? {
        if (text.isEmpty() || position >= text.length) return null

        // The node's bounds height is the step size; an IllegalStateException from bounds gives
        // null instead of propagating.
        val height = try {
            val rect = node.bounds()
            Math.round(rect.bottom - rect.top)
        } catch (e: IllegalStateException) {
            return null
        }

        val value = position.coerceAtLeast(0)
        val layout = layoutResult

        val lineIndex = layout.layout.getLineForOffset(value)
        val top = layout.layout.getLineTop(lineIndex) + height

        val lastLineTop = layoutResult.layout.getLineTop(layoutResult.layout.lineCount - 1)

        val result = layoutResult
        // A target at or below the last line's top clamps to the end, so the range reaches the
        // last line.
        val lineAtOffset = if (top < lastLineTop) {
            result.layout.getLineForVertical(top)
        } else result.layout.lineCount

        val lineBoundary = getLineBoundary(lineAtOffset - 1, ltrDirection)

        return rangeOf(value, lineBoundary + 1)
    }

    override fun getRangeAbove(position: Int): IntArray? {
        if (text.isEmpty() || position <= 0) return null

        val height = try {
            val rect = node.bounds()
            Math.round(rect.bottom - rect.top)
        } catch (e: IllegalStateException) {
            return null
        }

        val value = position.coerceAtMost(text.length)
        val lineIndex = layoutResult.layout.getLineForOffset(value)
        val top = layoutResult.layout.getLineTop(lineIndex) - height

        val lineAtOffset = if (top > 0f) {
            layoutResult.layout.getLineForVertical(top)
        } else 0

        val correctedLine = if (value == text.length && lineAtOffset < lineIndex) lineAtOffset + 1 else lineAtOffset

        val lineBoundary = getLineBoundary(correctedLine, rtlDirection)
        return rangeOf(lineBoundary, value)
    }

    /**
     * Returns the line's last offset when the direction matches the paragraph direction, otherwise
     * the line's start.
     */
    fun getLineBoundary(line: Int, position: TextDirection): Int {
        val lineStart = layoutResult.getLineStart(line)
        if (position != layoutResult.getParagraphDirection(lineStart)) {
            return layoutResult.getLineStart(line)
        }
        return layoutResult.getLineEnd(line) - 1
    }

    companion object {
        private val rtlDirection = TextDirection.Rtl
        private val ltrDirection = TextDirection.Ltr
        var instance: CursorNavigator? = null
    }
}
