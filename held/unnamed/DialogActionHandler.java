/*
 * Composable callback whose byte kind picks which piece of dialog UI to render for its one stored
 * action. Kinds 0 and 1, and any kind outside 0 to 3, call a fixed composable with the action and
 * updateChangedFlags(1) and ignore the second argument. Kinds 2 and 3 read the second argument as
 * change flags. They then render a "Close" or "Done" choice button, or skip the group.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DialogActionHandler implements Function2 {
    public final byte kind;
    public final Function0 action;

    public DialogActionHandler(Function0 function, byte b) {
        kind = b;
        action = function;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        byte kind = this.kind;
        Function0 action = this.action;
        switch (kind) {
            case 0: {
                Composer2 composer = (Composer2) p1;
                ButtonComposable.EmptyLibraryMessage(action, composer, CommonUtils.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
            case 1: {
                Composer2 composer = (Composer2) p1;
                ButtonComposable.PermissionRationale(action, composer, CommonUtils.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
            case 2: {
                Composer2 composer = (Composer2) p1;
                int flags = (Integer) p2;
                // shouldExecute gets the lowest flag bit and whether the two low bits differ from
                // 2. Flags of 2 give (0, false), and flags of 3 give (1, true).
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    UiHelpers.renderChoiceButton("Close", this.action, null, false, false, null, composer, 6, 60);
                } else {
                    // Skipping to the group end keeps the composer's group structure in step when
                    // nothing is rendered.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Composer2 composer = (Composer2) p1;
                int flags = (Integer) p2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    // Differs from the Close button in its fifth argument, true here, and in its
                    // two trailing int arguments.
                    UiHelpers.renderChoiceButton("Done", this.action, null, false, true, null, composer, 24582, 44);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer2 composer = (Composer2) p1;
                ImportComponentsKt.footerCard(action, composer, CommonUtils.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The int argument is not stored; the result is the same as with the two-argument constructor.
     */
    public DialogActionHandler(Function0 function, int i, byte b) {
        kind = b;
        action = function;
    }
}
