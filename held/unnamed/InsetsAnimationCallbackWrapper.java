/*
 * Adapts platform WindowInsetsAnimation callbacks to the kp0 listener. Each platform animation
 * maps to one gk6 object stored in animationStates; it is created on first use, and onEnd removes
 * it. Prepare, start, progress and end all fetch that object and pass it to the listener. Progress
 * also copies each animation's fraction into its object and gives the listener a reused read-only
 * list of the running objects.
 */
package unnamed;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class InsetsAnimationCallbackWrapper extends WindowInsetsAnimation.Callback {
    public final HashMap animationStates;
    public ArrayList mutableAnimations;
    public final kp0 listener;
    public List runningAnimations;

    public InsetsAnimationCallbackWrapper(kp0 insetsListener) {
        super(insetsListener.c);
        this.animationStates = new HashMap();
        this.listener = insetsListener;
    }

    /**
     * Creates the state lazily and returns the same instance for the same animation. This lets
     * prepare, start, progress and end share one object per animation.
     */
    public final gk6 stateFor(WindowInsetsAnimation windowInsetsAnimation) {
        HashMap hashMap = this.animationStates;
        gk6 animationState = (gk6) hashMap.get(windowInsetsAnimation);
        if (animationState == null) {
            animationState = new gk6(0, null, 0L);
            animationState.a = new ek6(windowInsetsAnimation);
            hashMap.put(windowInsetsAnimation, animationState);
        }
        return animationState;
    }

    public final void onEnd(WindowInsetsAnimation windowInsetsAnimation) {
        // The listener is called before the entry is removed, so it still receives the same object
        // it saw earlier.
        this.listener.d(stateFor(windowInsetsAnimation));
        this.animationStates.remove(windowInsetsAnimation);
    }

    public final void onPrepare(WindowInsetsAnimation windowInsetsAnimation) {
        this.listener.e(stateFor(windowInsetsAnimation));
    }

    public final WindowInsets onProgress(WindowInsets windowInsets, List list) {
        // The backing list is allocated once and cleared on later frames. The unmodifiable view
        // wraps that same list, so a listener holding the view sees the next frame's contents.
        if (this.mutableAnimations == null) {
            this.mutableAnimations = new ArrayList(list.size());
            this.runningAnimations = Collections.unmodifiableList(this.mutableAnimations);
        } else {
            this.mutableAnimations.clear();
        }
        // The loop walks from the last element to the first, so the running list holds states in
        // reverse order relative to the platform list.
        for (int size = list.size() - 1; size >= 0; size--) {
            WindowInsetsAnimation windowInsetsAnimation = (WindowInsetsAnimation) list.get(size);
            gk6 stateFor = stateFor(windowInsetsAnimation);
            stateFor.a.e(windowInsetsAnimation.getFraction());
            this.mutableAnimations.add(stateFor);
        }
        al6 compat = al6.c(windowInsets, null);
        List list2 = this.runningAnimations;
        // The platform insets are wrapped with al6.c, passed to the listener, and the listener's
        // result is unwrapped again with b().
        return this.listener.f(compat, list2).b();
    }

    public final WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation windowInsetsAnimation, WindowInsetsAnimation.Bounds bounds) {
        gk6 stateFor = stateFor(windowInsetsAnimation);
        rg2 valueHolder = new rg2(bounds);
        rg2 dispatchStart = this.listener.h(stateFor, valueHolder);
        p2.r();
        // The returned Bounds are built from the e and n fields of the holder the listener
        // returns, each converted with e().
        return p2.j(((zg2) dispatchStart.e).e(), ((zg2) dispatchStart.n).e());
    }
}
