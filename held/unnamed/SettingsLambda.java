/*
 * Three-argument content lambda for a settings screen; it holds the screen's conditions, player
 * state, store and ten callbacks. Kind 0 draws the learning-settings section through
 * SettingsSectionsKt. Any other kind renders a badge whose content is a new kind-0 instance with
 * the same captures, wrapped by Composables.composableLambda. In both branches the composer either
 * draws or skips the current group, and Unit is returned.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class SettingsLambda implements Function3 {
    public final byte kind;
    public final SettingsConditions conditions;
    public final PlayerState playerState;
    public final Function1 onAction1;
    public final Function1 onAction2;
    public final Function0 onAction3;
    public final Function1 onAction4;
    public final Function0 onAction5;
    public final Function1 onAction6;
    public final Function1 onAction7;
    public final Function0 onAction8;
    public final Function0 onAction9;
    public final Function0 onAction10;
    public final SettingsStore store;

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        switch (this.kind) {
            default: {
                final RowItemScope rowScope = (RowItemScope)o;
                final Composer2 composer2 = (Composer2)o2;
                final int intValue = (Integer)o3;
                // Calling getClass() on a null scope throws NullPointerException, so a missing
                // scope fails here before anything is drawn.
                rowScope.getClass();
                // The first argument is bit 0 of the flags. The second is false only when bits 0
                // and 4 read exactly 0x10: for example, flags 0x10 give false, while 0x11 or 0x00
                // give true.
                if (composer2.shouldExecute(intValue & 1, (intValue & 0x11) != 0x10)) {
                    // The nested lambda receives the captures in constructor order with kind 0, so
                    // any change to the field list must update this call and the constructor
                    // together.
                    UiHelpers.renderBadge("Your Auto DJ", com.garmetix.app.R.drawable.ic_fmi_auto_dj, null, Composables.composableLambda(-1431399832, new SettingsLambda(this.conditions, this.playerState, this.onAction1, this.onAction2, this.onAction3, this.onAction4, this.onAction5, this.onAction6, this.onAction7, this.onAction8, this.onAction9, this.onAction10, this.store, (byte)0), composer2), composer2, 3078, 4);
                } else {
                    composer2.skipCurrentGroup();
                }
                return Unit.INSTANCE;
            }
            case 0: {
                final ContentScope contentScope = (ContentScope)o;
                final Composer2 composer3 = (Composer2)o2;
                final int intValue2 = (Integer)o3;
                contentScope.getClass();
                if (composer3.shouldExecute(intValue2 & 1, (intValue2 & 0x11) != 0x10)) {
                    SettingsSectionsKt.drawLearningSettings(this.conditions, this.playerState, this.onAction1, this.onAction2, this.onAction3, this.onAction4, this.onAction5, this.onAction6, this.onAction7, this.onAction8, this.onAction9, this.onAction10, this.store, composer3, 0);
                } else {
                    composer3.skipCurrentGroup();
                }
                return Unit.INSTANCE;
            }
        }
    }

    public SettingsLambda(final SettingsConditions conditions, final PlayerState playerState, final Function1 onAction1, final Function1 onAction2, final Function0 onAction3, final Function1 onAction4, final Function0 onAction5, final Function1 onAction6,
                           final Function1 onAction7, final Function0 onAction8, final Function0 onAction9, final Function0 onAction10, final SettingsStore store, final byte kind) {
        // kind is the last constructor argument, and it selects the branch that invoke takes.
        this.kind = kind;
        this.conditions = conditions;
        this.playerState = playerState;
        this.onAction1 = onAction1;
        this.onAction2 = onAction2;
        this.onAction3 = onAction3;
        this.onAction4 = onAction4;
        this.onAction5 = onAction5;
        this.onAction6 = onAction6;
        this.onAction7 = onAction7;
        this.onAction8 = onAction8;
        this.onAction9 = onAction9;
        this.onAction10 = onAction10;
        this.store = store;
    }
}
