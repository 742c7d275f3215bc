/*
 * Measures a slider built from one thumb child and one track child, each found by the part tag it
 * carries, and lays them out along the state's orientation. The track is measured with the thumb's
 * extent taken off the constraints, so track plus thumb fit together. The thumb is then offset
 * along the track by the state's fraction. The final width and height are written back into the
 * state's two offset holders before placement.
 */
package unnamed

import kotlin.math.max
import kotlin.math.roundToInt

class SliderMeasurePolicy(
    val state: SessionViewModel,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val stepPoints = state.stepPoints
        val orientation = state.orientation

        // first throws NoSuchElementException if no child carries the thumb tag; the same holds
        // for the track lookup below.
        val thumbPlaceable = measurables.first {
            FloatArrays.extractValue(it) == SliderPart.THUMB
        }.measure(constraints)

        val trackPlaceable = measurables.first {
            FloatArrays.extractValue(it) == SliderPart.TRACK
        }.measure(
            if (orientation == Orientation.Vertical) {
                constraints.offset(vertical = -thumbPlaceable.height).copy(minWidth = 0)
            } else {
                constraints.offset(horizontal = -thumbPlaceable.width).copy(minHeight = 0)
            }
        )

        var thumbOffsetY = 0
        val fraction = state.fraction()
        val isAtStepPoint = (fraction == stepPoints.firstOrNull()) || (fraction == stepPoints.lastOrNull())
        trackPlaceable.modify(TrackModification.INSTANCE)

        val width: Int
        val height: Int
        val trackOffsetX: Int
        val trackOffsetY: Int
        val thumbOffsetX: Int
        if (orientation == Orientation.Vertical) {
            width = max(trackPlaceable.width, thumbPlaceable.width)
            height = thumbPlaceable.height + trackPlaceable.height
            trackOffsetX = (width - trackPlaceable.width) / 2
            trackOffsetY = thumbPlaceable.height / 2
            thumbOffsetX = (width - thumbPlaceable.width) / 2
            thumbOffsetY = (trackPlaceable.height * fraction).roundToInt()
        } else {
            width = thumbPlaceable.width + trackPlaceable.width
            height = max(trackPlaceable.height, thumbPlaceable.height)
            trackOffsetX = thumbPlaceable.width / 2
            trackOffsetY = (height - trackPlaceable.height) / 2
            // Example: a 200 px track at fraction 0.25 puts the thumb at x = 50. Because the track
            // starts at half the thumb's width, the thumb's centre lands exactly on the track's
            // 25% point.
            thumbOffsetX = (trackPlaceable.width * fraction).roundToInt()
            thumbOffsetY = (height - thumbPlaceable.height) / 2
        }

        state.offsetA.updateValue(width)
        state.offsetB.updateValue(height)

        return layout(width, height) {
            trackPlaceable.placeRelative(trackOffsetX, trackOffsetY)
            thumbPlaceable.placeRelative(thumbOffsetX, thumbOffsetY)
        }
    }
}
