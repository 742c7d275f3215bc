/*
 * Holds two callbacks for a ComposeHost, chosen by variant. Variant 0 forwards an
 * AccessibilityEvent to the compose view's parent and returns whether the parent accepted it. Any
 * other variant re-observes an ObservedState.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewCallbackLambda implements Function1 {
    public final byte variant;
    public final ComposeHost host;

    public ViewCallbackLambda(ComposeHost host, byte variant) {
        this.variant = variant;
        this.host = host;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        byte b = this.variant;
        ComposeHost composeHost = this.host;
        switch (b) {
            case 0:
                AccessibilityEvent accessibilityEvent = (AccessibilityEvent) arg;
                View composeView = composeHost.composeView;
                return Boolean.valueOf(composeView.getParent().requestSendAccessibilityEvent(composeView, accessibilityEvent));
            default:
                ObservedState observedState = (ObservedState) arg;
                // Invalid states are dropped. A valid state is observed again through the view's
                // snapshot observer, with host.observerCallback as the callback and a new Action
                // wrapping the state and host.
                if (observedState.isValid()) {
                    SnapshotObserver snapshotObserver = composeHost.composeView.getSnapshotObserver();
                    ViewCallbackLambda viewCallbackLambda = composeHost.observerCallback;
                    Action action = new Action(observedState, composeHost, (byte) 2);
                    snapshotObserver.observer.observe(observedState, viewCallbackLambda, action);
                }
                return Unit.INSTANCE;
        }
    }
}
