/*
 * Moves an accessibility text cursor by one visible page. following and preceding shift the
 * current line by the node's on-screen height and return the character range covered. bind must
 * run first, because both moves read the text and the lateinit layout and node. getLineBoundary
 * picks a line's start or end by comparing the paragraph direction with the requested one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import androidx.compose.ui.platform.AccessibilityIterators.AbstractTextSegmentIterator as BaseNavigator
import androidx.compose.ui.semantics.SemanticsNode as NodeInfo
import androidx.compose.ui.text.TextLayoutResult as LayoutResult
import androidx.compose.ui.text.style.ResolvedTextDirection as TextDirection

class CursorNavigator : BaseNavigator() {
    lateinit var layoutResult: LayoutResult

    lateinit var node: NodeInfo

    fun bind(text: String, result: LayoutResult, node: NodeInfo) {
        this.text = text
        layoutResult = result
        this.node = node
    }

    override fun following(position: Int): IntArray? {
        if (text.isEmpty() || position >= text.length) return null

        // If the bounds cannot be read, the exception ends the move with no range.
        val height = try {
            val rect = node.boundsInRoot
            Math.round(rect.bottom - rect.top)
        } catch (e: IllegalStateException) {
            return null
        }

        val value = position.coerceAtLeast(0)
        val layout = layoutResult

        val lineIndex = layout.getLineForOffset(value)
        // Adding the node height to the line top gives the position one page down. A line at 100
        // px in a 400 px node targets 500.
        val top = layout.getLineTop(lineIndex) + height

        val lastLineTop = layoutResult.getLineTop(layoutResult.lineCount - 1)

        val result = layoutResult
        // From the last line's top onward, lineCount is used, so lineAtOffset - 1 selects the last
        // line.
        val lineAtOffset = if (top < lastLineTop) {
            result.getLineForVerticalPosition(top)
        } else result.lineCount

        val lineBoundary = getLineBoundary(lineAtOffset - 1, ltrDirection)

        // The +1 makes the range end one past the boundary char.
        return getRange(value, lineBoundary + 1)
    }

    override fun preceding(position: Int): IntArray? {
        if (text.isEmpty() || position <= 0) return null

        val height = try {
            val rect = node.boundsInRoot
            Math.round(rect.bottom - rect.top)
        } catch (e: IllegalStateException) {
            return null
        }

        val value = position.coerceAtMost(text.length)
        val lineIndex = layoutResult.getLineForOffset(value)
        val top = layoutResult.getLineTop(lineIndex) - height

        val lineAtOffset = if (top > 0f) {
            layoutResult.getLineForVerticalPosition(top)
        } else 0

        // At the end of the text, the target line moves one line down, so the page back starts one
        // line later.
        val correctedLine = if (value == text.length && lineAtOffset < lineIndex) lineAtOffset + 1 else lineAtOffset

        val lineBoundary = getLineBoundary(correctedLine, rtlDirection)
        return getRange(lineBoundary, value)
    }

    fun getLineBoundary(line: Int, position: TextDirection): Int {
        val lineStart = layoutResult.getLineStart(line)
        // following asks with Ltr, so in a left-to-right paragraph it gets the line's last char.
        // preceding asks with Rtl and there gets the line start.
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
