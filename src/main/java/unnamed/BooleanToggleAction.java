/*
 * A no-argument action that writes a Boolean into a shared MutableState according to its variant.
 * Variants 0, 1, 4 and 5 set false, variants 2 and 3 set true, and any other variant flips the
 * current value. Every call returns Unit.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BooleanToggleAction implements Function0 {
    public final byte variant;
    public final MutableState state;

    public BooleanToggleAction(MutableState state, byte b) {
        this.variant = b;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0:
                this.state.setValue(Boolean.FALSE);
                return unit;
            case 1:
                this.state.setValue(Boolean.FALSE);
                return unit;
            case 2:
                this.state.setValue(Boolean.TRUE);
                return unit;
            case 3:
                this.state.setValue(Boolean.TRUE);
                return unit;
            case 4:
                this.state.setValue(Boolean.FALSE);
                return unit;
            case 5:
                this.state.setValue(Boolean.FALSE);
                return unit;
            default:
                // Flipping reads the current value as a Boolean, so the state must already hold a
                // non-null Boolean. True becomes false, and false becomes true.
                this.state.setValue(Boolean.valueOf(!((Boolean) this.state.getValue()).booleanValue()));
                return unit;
        }
    }
}
