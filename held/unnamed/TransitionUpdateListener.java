/*
 * Listens to each animator frame of a view transition. On every tick it moves the animation spec
 * to the animator's fraction and builds a ViewSnapshot in which every changed bounds type moves
 * from its start value toward its end value. It then applies that snapshot to the view along with
 * this animation state.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;

public final class TransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimationState animationState;
    public final ViewSnapshot startBounds;
    public final ViewSnapshot endBounds;
    public final int changeFlags;
    public final View view;

    public TransitionUpdateListener(AnimationState animationState, ViewSnapshot vB, ViewSnapshot vE, int changes, View view) {
        this.animationState = animationState;
        this.startBounds = vB;
        this.endBounds = vE;
        this.changeFlags = changes;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
        Object builder;
        float t = anim.getAnimatedFraction();
        AnimationSpec spec = this.animationState.spec;
        spec.setProgress(t);
        float interpolatedT = spec.getInterpolatedProgress();
        PathInterpolator interpolator = TransitionHelper.DEFAULT_INTERPOLATOR;
        // A frame builder is chosen by SDK level, and each builder is seeded from startBounds and
        // then used as a FrameBuilder.
        if (Build.VERSION.SDK_INT >= 36) {
            builder = new Api36FrameBuilder(this.startBounds);
        } else if (Build.VERSION.SDK_INT >= 35) {
            builder = new DefaultFrame(this.startBounds);
        } else if (Build.VERSION.SDK_INT >= 34) {
            builder = new Api34FrameBuilder(this.startBounds);
        } else if (Build.VERSION.SDK_INT >= 31) {
            builder = new Api31FrameBuilder(this.startBounds);
        } else {
            builder = Build.VERSION.SDK_INT >= 30 ? new Api30FrameBuilder(this.startBounds) : new FrameBuilder(this.startBounds);
        }
        FrameBuilder snapBuilder = (FrameBuilder) builder;
        // The type value steps through single bits from 1 to 512, which covers ten types. Any type
        // not set in changeFlags keeps its start bounds.
        for (int type = 1; type <= 512; type <<= 1) {
            if ((this.changeFlags & type) == 0) {
                Bounds bounds = this.startBounds.bounds.get(type);
                snapBuilder.put(type, bounds);
            } else {
                Bounds b0 = this.startBounds.bounds.get(type);
                Bounds b1 = this.endBounds.bounds.get(type);
                // The offset goes from the full start-minus-end difference at t = 0 down to zero
                // at t = 1, and adjust then applies it to b0. For example, with left values of 100
                // and 40 and t = 0.25, the offset is 60 × 0.75 = 45. Adding 0.5 rounds positive
                // values, but a negative value such as -2.7 becomes -2.
                float dl = (b0.left - b1.left) * (1 - interpolatedT);
                float dt = (b0.top - b1.top) * (1 - interpolatedT);
                float dr = (b0.right - b1.right) * (1 - interpolatedT);
                float db = (b0.bottom - b1.bottom) * (1 - interpolatedT);
                Bounds adjust = ViewSnapshot.adjust(b0, (int) (dl + 0.5), (int) (dt + 0.5), (int) (dr + 0.5), (int) (db + 0.5));
                snapBuilder.put(type, adjust);
            }
        }
        ViewSnapshot frame = snapBuilder.build();
        TransitionHelper.applyBounds(this.view, frame, Collections.singletonList(this.animationState));
    }
}
