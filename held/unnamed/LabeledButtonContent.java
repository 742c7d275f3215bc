/*
 * A Function2 that calls Log2.renderLabeledButton again with the stored label, click handler,
 * elevation, padding and colors. It passes along the composer it receives as its first argument.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabeledButtonContent implements Function2 {
    public final String label;
    public final Function0 onClick;
    public final float elevation;
    public final ContentPadding shape;
    public final Callback3 colors;
    public final int flags;

    public LabeledButtonContent(String str, Function0 function0, float f, ContentPadding contentPadding, Callback3 callback3, int i) {
        this.label = str;
        this.onClick = function0;
        this.elevation = f;
        this.shape = contentPadding;
        this.colors = callback3;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        u32 composer2 = (u32) obj;
        ((Number) obj2).intValue();
        // The low bit is set on the stored flags before tf2.h0 converts them. For example, flags 6
        // becomes 7, and tf2.h0(7) is what gets passed on.
        int updateChangedFlags = tf2.h0(this.flags | 1);
        Log2.renderLabeledButton(this.label, this.onClick, this.elevation, this.shape, this.colors, composer2, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
