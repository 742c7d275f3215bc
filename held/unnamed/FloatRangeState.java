/*
 * Holds a float value whose current reading comes from a state object seeded with startValue,
 * alongside an AnimatedValue2 built from the spec and the start and end values.
 */
package unnamed;

public final class FloatRangeState implements MutableSnapshotState {
    public final SourceState source;
    public boolean dirty;
    public long lastUpdated;
    public final BooleanState state;
    public Float startValue;
    public Float endValue;
    public boolean initialized;
    public AnimatedValue2 animation;

    public FloatRangeState(SourceState source, Float startValue, Float endValue, nf2 spec) {
        this.source = source;
        this.startValue = startValue;
        this.endValue = endValue;
        // getValue reads this state, not the animation, so it returns startValue until something
        // writes to the state; dirty, lastUpdated and initialized start at false, 0 and false.
        this.state = StateFactory.create(startValue);
        this.animation = new AnimatedValue2(spec, ButtonComposable.pairBrushA, this.startValue, this.endValue, null);
    }

    @Override
    public Object getValue() {
        return this.state.getValue();
    }
}
