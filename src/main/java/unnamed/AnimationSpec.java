/*
 * Holds an animation's fixed priority, interpolator and duration, plus a mutable progress that
 * starts at 0. Interpolated progress passes through the interpolator, or is returned unchanged
 * when it is null, so progress 0.5 with no interpolator yields 0.5.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class AnimationSpec {
    public float progress;
    public final int priority;
    public final Interpolator interpolator;
    public final long duration;

    public AnimationSpec(int priority, Interpolator interpolator, long duration) {
        this.priority = priority;
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public float getSpeed() {
        return 1.0f;
    }

    public long getDuration() {
        return this.duration;
    }

    public float getInterpolatedProgress() {
        float progress = this.progress;
        return this.interpolator != null ? this.interpolator.getInterpolation(progress) : progress;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
