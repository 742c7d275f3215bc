/*
 * Watches window insets on a view and turns changes seen after layout into an insets animation.
 * The last seen insets are kept in lastInsets, seeded at construction from the view's root insets.
 * Each dispatch compares the new insets against that snapshot per type bit, picks an interpolator
 * and a duration, and schedules a 0-to-1 ValueAnimator behind a pre-draw and attach listener. The
 * view's own onApplyWindowInsets is called only when the tag_on_apply_window_listener tag is
 * unset.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import com.garmetix.app.R;

import java.util.Objects;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final TagHolder animationTag;
    public InsetsCompat lastInsets;

    /**
     * The starting snapshot is copied through the builder for the running SDK level, or is null
     * when the view has no root insets yet.
     */
    public WindowInsetsListener(View hostView, TagHolder optionalAnimTag) {
        this.animationTag = optionalAnimTag;
        int flags = ViewAccessibilityUtils.importanceAuto;
        InsetsCompat rootInsets = ViewInsetsCompat.rootInsets(hostView);
        InsetsCompat copy;
        if (rootInsets != null) {
            int sdk = Build.VERSION.SDK_INT;
            copy = (sdk >= 36 ? new InsetsBuilderApi36(rootInsets)
                    : sdk >= 35 ? new InsetsBuilderApi35(rootInsets)
                    : sdk >= 34 ? new InsetsBuilderApi34(rootInsets) : sdk >= 31 ? new InsetsBuilderApi31(rootInsets) : sdk >= 30 ? new InsetsBuilderApi30(rootInsets) : new InsetsBuilderBase(rootInsets)).build();
        } else {
            copy = null;
        }
        this.lastInsets = copy;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Before the first layout, the insets are only recorded and no animation is built.
        if (!view.isLaidOut()) {
            this.lastInsets = InsetsCompat.fromPlatform(windowInsets, view);
            if (view.getTag(R.id.tag_on_apply_window_listener) != null) {
                return windowInsets;
            }
            return view.onApplyWindowInsets(windowInsets);
        }
        InsetsCompat insetsCompat = InsetsCompat.fromPlatform(windowInsets, view);
        RootInsets rootInsetsImpl = insetsCompat.impl;
        InsetsCompat previous = this.lastInsets;
        // With no snapshot yet, the view's root insets are tried again; if they are still null,
        // the new insets become the baseline with no animation.
        if (previous == null) {
            int flags = ViewAccessibilityUtils.importanceAuto;
            previous = ViewInsetsCompat.rootInsets(view);
            this.lastInsets = previous;
        }
        if (previous == null) {
            this.lastInsets = insetsCompat;
            if (view.getTag(R.id.tag_on_apply_window_listener) == null) {
                return view.onApplyWindowInsets(windowInsets);
            }
        } else {
            // If an animation callback found on the view already holds these exact insets, nothing
            // is animated and lastInsets is left as it is.
            TagHolder animationTag = InsetsAnimationUtils.findCallback(view);
            if (animationTag != null && Objects.equals((InsetsCompat) animationTag.insets, insetsCompat)) {
                if (view.getTag(R.id.tag_on_apply_window_listener) == null) {
                    return view.onApplyWindowInsets(windowInsets);
                }
            } else {
                int[] growing = new int[1];
                int[] shrinking = new int[1];
                InsetsCompat insetsCompat2 = this.lastInsets;
                // collect the inset types that grew or shrank since the last dispatch
                for (int mask = 1; mask <= 512; mask <<= 1) {
                    zg2 source = rootInsetsImpl.getInsets(mask);
                    zg2 target = insetsCompat2.impl.getInsets(mask);
                    // z3 is true when any side of the new insets is larger than the old, z4 when
                    // any side is smaller, so only one-way changes count. Old (0, 0, 0, 100) and
                    // new (0, 0, 0, 300) put the type in growing; an unchanged type, or one that
                    // grows on one side and shrinks on another, is skipped.
                    boolean z3 = (source.a <= target.a && source.b <= target.b && source.c <= target.c && source.d <= target.d) ? false : true;
                    boolean z4 = (source.a >= target.a && source.b >= target.b && source.c >= target.c && source.d >= target.d) ? false : true;
                    if (z3 != z4) {
                        if (z3) {
                            growing[0] |= mask;
                        } else {
                            shrinking[0] |= mask;
                        }
                    }
                }
                int mask2 = growing[0];
                int mask3 = shrinking[0];
                int mask4 = mask2 | mask3;
                // When none of the ten type bits changed one way, only the baseline moves.
                if (mask4 == 0) {
                    this.lastInsets = insetsCompat;
                    if (view.getTag(R.id.tag_on_apply_window_listener) == null) {
                        return view.onApplyWindowInsets(windowInsets);
                    }
                } else {
                    InsetsCompat insetsCompat3 = this.lastInsets;
                    // Interpolator priority: bit 8 growing, then bit 8 shrinking, then any bit of
                    // 0x207 growing, then shrinking; with no match it is null.
                    Interpolator interpolatorFastLinearInInterpolator = (mask2 & 8) != 0 ? InsetsAnimationUtils.showImeInterpolator
                            : (mask3 & 8) != 0 ? InsetsAnimationUtils.hideImeInterpolator
                            : (mask2 & 0x207) != 0 ? InsetsAnimationUtils.showSystemInterpolator
                            : (mask3 & 0x207) != 0 ? InsetsAnimationUtils.hideSystemInterpolator : null;
                    // Duration is 160 ms when bit 8 is in the changed mask and 250 ms otherwise.
                    InsetsAnimationImpl insetsAnimation = new InsetsAnimationImpl(mask4, interpolatorFastLinearInInterpolator, (mask4 & 8) != 0 ? 160L : 250L);
                    insetsAnimation.impl.setFraction(0.0f);
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(insetsAnimation.impl.getDurationMillis());
                    zg2 r3 = rootInsetsImpl.getInsets(mask4);
                    zg2 insetsInsets3 = insetsCompat3.impl.getInsets(mask4);
                    // Bounds are the per-side minimum and maximum of the old and new insets over
                    // the changed types; bottoms of 100 and 300 give 100 and 300.
                    zg2 insetsInsets = zg2.c(
                            Math.min(r3.a, insetsInsets3.a),
                            Math.min(r3.b, insetsInsets3.b),
                            Math.min(r3.c, insetsInsets3.c),
                            Math.min(r3.d, insetsInsets3.d));
                    zg2 insetsInsets2 = zg2.c(
                            Math.max(r3.a, insetsInsets3.a),
                            Math.max(r3.b, insetsInsets3.b),
                            Math.max(r3.c, insetsInsets3.c),
                            Math.max(r3.d, insetsInsets3.d));
                    ValueHolder bounds = new ValueHolder(insetsInsets, insetsInsets2, (byte) 15);
                    InsetsAnimationUtils.dispatchOnPrepare(view, insetsAnimation, insetsCompat, false);
                    TransitionUpdateListener updateListener = new TransitionUpdateListener(insetsAnimation, insetsCompat, insetsCompat3, mask4, view);
                    animator.addUpdateListener(updateListener);
                    animator.addListener(new InsetsAnimationListener(insetsAnimation, view));
                    // Nothing here starts the animator; the holder goes to one listener registered
                    // for both pre-draw and attach-state events.
                    AnimationHolder holder = new AnimationHolder(view, insetsAnimation, bounds, animator);
                    if (view != null) {
                        PreDrawAttachListener attachListener = new PreDrawAttachListener(view, holder);
                        view.getViewTreeObserver().addOnPreDrawListener(attachListener);
                        view.addOnAttachStateChangeListener(attachListener);
                    } else {
                        Logger3.fail("view == null");
                    }
                    // The baseline moves to the new insets as soon as the animation is scheduled,
                    // so the next dispatch is compared against them.
                    this.lastInsets = insetsCompat;
                    if (view.getTag(R.id.tag_on_apply_window_listener) == null) {
                        return view.onApplyWindowInsets(windowInsets);
                    }
                }
            }
        }
        // Reached on any path where the tag is set; the insets are returned without calling the
        // view's own handler.
        return windowInsets;
    }
}
