/*
 * Shifts another je6 later in time by a fixed offset. Before the offset, queries return one of the
 * passed-in kg arguments without consulting the delegate. From the offset on, the delegate sees
 * time measured from the offset.
 */
package unnamed

// 時間をoffset分だけ遅らせる委譲ラッパー
internal class TimeOffsetWrapper(private val delegate: je6, private val offset: Long) : je6 {
    override fun valueAt(t: Long, interpolator: kg, sustainedFigure: kg, rawFigure: kg): kg = when {
        // Before the offset, valueAt yields rawFigure and previousValueAt yields interpolator;
        // with offset 500, t 200 never reaches the delegate.
        t < offset -> rawFigure
        else -> delegate.valueAt(t - offset, interpolator, sustainedFigure, rawFigure)
    }

    override fun previousValueAt(t: Long, interpolator: kg, sustainedFigure: kg, rawFigure: kg): kg = when {
        t < offset -> interpolator
        else -> delegate.previousValueAt(t - offset, interpolator, sustainedFigure, rawFigure)
    }

    override fun isEmpty(): Boolean = delegate.isEmpty()
    /**
     * The offset adds to the delegate's length, so a length of 1000 with offset 500 reports 1500.
     */
    override fun getLength(interpolator: kg, sustainedFigure: kg, rawFigure: kg) = delegate.getLength(interpolator, sustainedFigure, rawFigure) + offset
    override fun equals(other: Any?): Boolean = other is TimeOffsetWrapper && other.offset == this.offset && other.delegate == this.delegate
    override fun hashCode(): Int = delegate.hashCode() * 31 + offset.hashCode()
}
