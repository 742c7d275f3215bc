/*
 * Renders one text of a Setting.Text as a composable function taking a Composer and an Integer of
 * change flags. Kind 0 renders the label and every other kind renders the hint, through the same
 * SettingRowCalls.render call. The setting must be a Setting.Text, or invoke throws
 * ClassCastException.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import com.garmetix.plugin.api.Setting;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SettingTextRenderer implements Function2 {
    public final byte kind;
    public final Setting setting;

    public SettingTextRenderer(Setting setting, byte kind) {
        this.kind = kind;
        this.setting = setting;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Setting setting = this.setting;
        switch (b) {
            case 0:
                Composer labelComposer = (Composer) obj;
                int labelFlags = ((Integer) obj2).intValue();
                // shouldExecute receives whether the two low flag bits differ from 2, together
                // with the lowest bit. When it returns false nothing is rendered, and
                // skipToGroupEnd skips the rest of the current group instead.
                if (labelComposer.shouldExecute((labelFlags & 3) != 2, labelFlags & 1)) {
                    SettingRowCalls.render(((Setting.Text) setting).getLabel(), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, labelComposer, 0, 0, 262142);
                } else {
                    labelComposer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer hintComposer = (Composer) obj;
                int hintFlags = ((Integer) obj2).intValue();
                if (hintComposer.shouldExecute((hintFlags & 3) != 2, hintFlags & 1)) {
                    SettingRowCalls.render(((Setting.Text) setting).getHint(), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, hintComposer, 0, 0, 262142);
                } else {
                    hintComposer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
