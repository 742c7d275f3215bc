/*
 * Bundles a video's on state and height with callbacks for toggling, choosing a height, reading
 * the live position and resolving a source.
 */
package unnamed

data class VideoControls(
    val videoId: String,
    val on: Boolean,
    val height: Int,
    val onToggle: () -> Unit,
    val onChooseHeight: (Int) -> Unit,
    val livePositionMs: () -> Long?,
    val resolve: (height: Int, onStatus: (String) -> Unit, onApproximation: (Pair<Int, Int>) -> Unit, isCurrent: () -> Boolean) -> VideoSource,
)
