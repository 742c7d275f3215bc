/*
 * A composable lambda with two bodies chosen by kind, sharing one action callback and one content
 * lambda. Kind 0 draws an import badge whose inner content is a fresh instance of this class with
 * kind 1. Kind 1 draws the import-link content from the same two callbacks. Both branches check
 * the changed flags and skip their group when shouldRun says no redraw is needed.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ImportQueueContent implements Function3 {
    public final Function2 content;
    public final byte kind;
    public final Function1 onAction;

    public ImportQueueContent(Function1 function1, Function2 function2, byte b) {
        this.kind = b;
        this.onAction = function1;
        this.content = function2;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte b = this.kind;
        boolean z = false;
        Function2 function2 = this.content;
        Function1 function1 = this.onAction;
        switch (b) {
            case 0:
                RowScope boxScope = (RowScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = (Integer) obj3;
                boxScope.getClass();
                // The second argument is false only when flags & 17 equals 16: flags 16 can skip,
                // while 0 or 17 always run.
                if (composer.shouldRun(intValue & 1, (intValue & 17) != 16 ? true : z)) {
                    // The nested lambda reuses this object's two callbacks, so the badge body and
                    // the link content act through one action.
                    UiHelpers.renderBadge("Import", com.garmetix.app.R.drawable.ic_fmi_queue, "From a link", ComposeHelpers.composableLambda(899797610, new ImportQueueContent(function1, function2, (byte) 1), composer), composer, 3462, 0);
                } else {
                    composer.skipGroup();
                }
                return Unit.INSTANCE;
            default:
                ContentScope column = (ContentScope) obj;
                Composer composer2 = (Composer) obj2;
                int intValue2 = (Integer) obj3;
                column.getClass();
                if (composer2.shouldRun(intValue2 & 1, (intValue2 & 17) != 16)) {
                    SettingsSectionsKt.drawImportLink(function1, function2, composer2, 0);
                } else {
                    composer2.skipGroup();
                }
                return Unit.INSTANCE;
        }
    }
}
