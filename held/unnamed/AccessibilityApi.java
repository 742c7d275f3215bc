/*
 * Static pass-throughs to accessibility and text-layout calls on AccessibilityNodeInfo,
 * AccessibilityEvent, AccessibilityManager and Layout, so callers reach them through one class.
 * Each method forwards its arguments unchanged except getRangeForRect, which first builds a
 * segment finder for the layout's text and then asks the layout for the character range that a
 * rectangle covers.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.GraphemeClusterSegmentFinder;
import android.text.Layout;
import android.text.SegmentFinder;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AccessibilityApi {
    public static AccessibilityNodeInfo.AccessibilityAction getScrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    public static void getBoundsInWindow(AccessibilityNodeInfo accessibilityNodeInfo, Rect rect) {
        accessibilityNodeInfo.getBoundsInWindow(rect);
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getContainerTitle();
    }

    /**
     * Uses the layout, word iterator and paint held by textLayout. The caller's two-argument
     * callback decides, from each segment's bounds and the queried area, whether that segment
     * counts as inside. The layout's int array result is returned as is.
     */
    public static int[] getRangeForRect(TextLayoutHolder textLayout, RectF rectF, int i, final DispatchLambda2 dispatchLambda2) {
        SegmentFinder segmentFinder;
        Layout layout = textLayout.layout;
        // Granularity 1 segments by words, anything else by grapheme clusters.
        if (i == 1) {
            segmentFinder = new WordSegmentFinder(new CodecWrapper(layout.getText(), textLayout.getWordIterator(), (byte) 24));
        } else {
            segmentFinder = new GraphemeClusterSegmentFinder(layout.getText(), textLayout.textPaint);
        }
        // The lambda adapts DispatchLambda2 to the inclusion-strategy callback that
        // Layout.getRangeForRect expects.
        return layout.getRangeForRect(rectF, segmentFinder, (segmentBounds, area) -> dispatchLambda2.invoke(segmentBounds, area));
    }

    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isAccessibilityDataSensitive();
    }

    public static boolean isRequestFromAccessibilityTool(AccessibilityManager accessibilityManager) {
        return accessibilityManager.isRequestFromAccessibilityTool();
    }

    public static void setEventAccessibilityDataSensitive(AccessibilityEvent accessibilityEvent, boolean z) {
        accessibilityEvent.setAccessibilityDataSensitive(z);
    }

    public static void setNodeAccessibilityDataSensitive(AccessibilityNodeInfo accessibilityNodeInfo, boolean z) {
        accessibilityNodeInfo.setAccessibilityDataSensitive(z);
    }
}
