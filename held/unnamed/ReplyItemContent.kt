/*
 * Builds the per-index item lambda for a lazy reply list. For index i it animates a glow toward
 * the accent at 16% alpha when selectedIdState holds that message's id, else toward idle. It wraps
 * Animations.item in a Glow clicked through a ReplyClickHandler bound to the message and
 * replyState.
 */
package unnamed

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * i must be a valid index into items; the click handler is remembered per message, so it is
 * rebuilt only when the message at i changes.
 */
fun ReplyItemContent(
    items: ArrayList<ChatMessage>,
    selectedIdState: MutableState<String?>,
    replyState: MutableState<String?>,
    navigator: TogetherState,
    onClick: (ChatMessage) -> Unit,
    label: String,
    onLongClick: (ChatMessage) -> Unit,
    style: ThemeScope,
    onSelect: (ChatMessage) -> Unit,
    count: Int,
    tag: String,
    extras: Map<String, Any?>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val message = items[i]
    val selectedGlow by animateColorAsState(
        targetValue = if (selectedIdState.value == message.id) ThemeColors.withAlpha(
            ThemeColors.accent,
            0.16f
        ) else ThemeColors.idle, label = "replyGlow"
    )
    val clickCallback = remember(message) { ReplyClickHandler(message, replyState, 2) }
    val accentColor = ThemeColors.withAlpha(ThemeColors.accent, 0.8f)
    Glow(color = accentColor, onClick = clickCallback) { Animations.item(selectedGlow, message, navigator, onClick, label, onLongClick, style, onSelect, i, count, tag, extras) }
}
