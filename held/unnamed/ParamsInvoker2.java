/*
 * Captures the arguments of one ComposeTitledAction call so that it can be run again later with a
 * composer. The integer argument of invoke is ignored, and the saved changed flags are used
 * instead.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ParamsInvoker2 implements Function2 {
    public final String label;
    public final String tag;
    public final byte flagsA;
    public final byte flagsB;
    public final String text;
    public final String contentDescription;
    public final IpodSkin modifier;
    public final Function1 onClick;
    public final int changed;

    public ParamsInvoker2(String str, String str2, int i, int i2, String str3, String str4, IpodSkin ipodSkin, Function1 function1, int i3) {
        this.label = str;
        this.tag = str2;
        // Both flag values are narrowed to byte, so values outside -128 to 127 wrap; for example,
        // 200 becomes -56.
        this.flagsA = (byte) i;
        this.flagsB = (byte) i2;
        this.text = str3;
        this.contentDescription = str4;
        this.modifier = ipodSkin;
        this.onClick = function1;
        this.changed = i3;
    }

    @Override
    public final Object invoke(Object obj, Object num) {
        Composer2 composerComposer = (Composer2) obj;
        // Bit 0 is set on the saved flags before updateChangedFlags converts them for this call.
        MediaUtil.ComposeTitledAction(this.label, this.tag, this.flagsA, this.flagsB, this.text, this.contentDescription, this.modifier, this.onClick, composerComposer, Preconditions2.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
