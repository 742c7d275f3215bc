/*
 * Text selection value holding start and end anchors plus whether the handles are crossed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE")

package unnamed

import androidx.compose.foundation.text.selection.Selection.AnchorInfo as TextOffset

data class Selection(
    val start: TextOffset,
    val end: TextOffset,
    val handlesCrossed: Boolean
)
