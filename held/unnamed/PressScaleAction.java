/*
 * One-argument callback that branches on kind. Kind 0 scales a LayoutParamsSink from the list's
 * size; other kinds pass the list and the argument to a Kotlin sequences helper and return its
 * result.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt___SequencesKt$minus$4;

public final class PressScaleAction implements Function1 {
    public final byte kind;
    public final List items;

    public PressScaleAction(List list, byte b) {
        this.kind = b;
        this.items = list;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch(this.kind) {
            // Lists of two or more items give scale 1; empty and one-item lists give 0.9.
            case 0: {
                ((LayoutParamsSink)obj).getClass();
                ((LayoutParamsSink)obj).setScale(this.items.size() > 1 ? 1f : 0.9f);
                return Unit.INSTANCE;
            }
            default: {
                return SequencesKt___SequencesKt$minus$4.a(this.items, obj);
            }
        }
    }
}
