/*
 * A Function3 that passes a jj5 and a composer to xi5.a.b along with the stored visible flag and
 * si5 value. It fills the remaining arguments with nulls and zeros.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ScaffoldContent implements Function3 {
    public final boolean visible;
    public final si5 state;

    public ScaffoldContent(boolean z, si5 colors) {
        this.visible = z;
        this.state = colors;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        jj5 sliderState = (jj5) obj;
        u32 composer2 = (u32) obj2;
        int intValue = ((Number) obj3).intValue();
        // Only bits 1 to 3 of the incoming flags are kept, then 100663296 is ORed in. For example,
        // 7 becomes 6 | 100663296 = 100663302.
        xi5.a.b(sliderState, null, this.visible, this.state, null, null, 0.0f, 0.0f, composer2, (intValue & 14) | 100663296);
        return Unit.INSTANCE;
    }
}
