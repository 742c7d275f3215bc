/*
 * Reduces one pointer event to an integer action type, together with the classification, button
 * state and meta state of the platform MotionEvent behind it, each 0 when there is no such event.
 * With a MotionEvent, the masked action is mapped directly, and the two-finger-swipe and pinch
 * classifications override the plain codes. Without one, the type is inferred from the pointer
 * changes. actionType is the only mutable field.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;

import androidx.compose.ui.input.pointer.InternalPointerEvent;
import androidx.compose.ui.input.pointer.PointerEventKt;
import androidx.compose.ui.input.pointer.PointerInputChange;

import java.util.List;

public final class MotionEventClassifier {
    public final List pointers;
    public final InternalPointerEvent eventHolder;
    public final int classification;
    public final int buttonState;
    public final int metaState;
    public int actionType;

    public MotionEventClassifier(List pointers, InternalPointerEvent eventHolder) {
        int type;
        this.pointers = pointers;
        this.eventHolder = eventHolder;
        // currentEvent is read again for each field, and with no event holder all three fields
        // default to 0.
        MotionEvent classificationEvent = currentEvent();
        this.classification = classificationEvent != null ? classificationEvent.getClassification() : 0;
        MotionEvent buttonEvent = currentEvent();
        this.buttonState = buttonEvent != null ? buttonEvent.getButtonState() : 0;
        MotionEvent metaEvent = currentEvent();
        this.metaState = metaEvent != null ? metaEvent.getMetaState() : 0;
        MotionEvent event = currentEvent();
        if (event != null) {
            // classification 3 is a two-finger swipe and 5 a pinch, both reported from API 34
            boolean twoFingerSwipe = Build.VERSION.SDK_INT >= 34 && event.getClassification() == 3;
            boolean pinch = Build.VERSION.SDK_INT >= 34 && event.getClassification() == 5;
            // Masked actions are the MotionEvent constants. Down (0) maps to 10 under a two-finger
            // swipe and to 1 otherwise, and up (1) maps to 12 or 2. Move and hover move map to 11,
            // 8 or 3, pointer down to 10, 7 or 1, and pointer up to 12, 9 or 2. Swipe is always
            // checked before pinch.
            switch (event.getActionMasked()) {
                case 0:
                    if (twoFingerSwipe) {
                        type = 10;
                    } else {
                        type = 1;
                    }
                    break;
                case 1:
                    if (twoFingerSwipe) {
                        type = 12;
                    } else {
                        type = 2;
                    }
                    break;
                case 2:
                case 7:
                    if (twoFingerSwipe) {
                        type = 11;
                    } else if (pinch) {
                        type = 8;
                    } else {
                        type = 3;
                    }
                    break;
                case 5:
                    if (twoFingerSwipe) {
                        type = 10;
                    } else if (pinch) {
                        type = 7;
                    } else {
                        type = 1;
                    }
                    break;
                case 6:
                    if (twoFingerSwipe) {
                        type = 12;
                    } else if (pinch) {
                        type = 9;
                    } else {
                        type = 2;
                    }
                    break;
                // Scroll, hover enter and hover exit map to 6, 4 and 5 whatever the
                // classification, and any other action maps to 0.
                case 8:
                    type = 6;
                    break;
                case 9:
                    type = 4;
                    break;
                case 10:
                    type = 5;
                    break;
                default:
                    type = 0;
                    break;
            }
        } else {
            // Without a MotionEvent, each pointer is checked for changed-to-up before
            // changed-to-down, and the first match decides: up gives 2 and down gives 1. If no
            // pointer changed, or the list is empty, the type is 3.
            int size = pointers.size();
            int index = 0;
            while (true) {
                if (index >= size) {
                    type = 3;
                    break;
                }
                PointerInputChange ticket = (PointerInputChange) pointers.get(index);
                if (PointerEventKt.changedToUp(ticket)) {
                    type = 2;
                    break;
                } else if (PointerEventKt.changedToDown(ticket)) {
                    type = 1;
                    break;
                } else {
                    index++;
                }
            }
        }
        this.actionType = type;
    }

    public final MotionEvent currentEvent() {
        InternalPointerEvent controller = this.eventHolder;
        if (controller != null) {
            return controller.getPointerInputEvent().getMotionEvent();
        }
        return null;
    }
}
