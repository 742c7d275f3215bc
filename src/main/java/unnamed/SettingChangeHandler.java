/*
 * Handles a change to one plugin setting. The new value is written through the preferences holder
 * under the namespace and the setting's key, and then changeCount and revision are each
 * incremented by one. Kind 0 treats the setting as a Toggle and stores the boolean as "true" or
 * "false". Any other kind treats it as a Choice, uses the incoming number as an option position,
 * and stores that option's id.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import com.garmetix.plugin.api.Setting;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SettingChangeHandler implements Function1 {
    public final byte kind;
    public final DownloadHolder preferences;
    public final String namespace;
    public final Setting setting;
    public final MutableState changeCount;
    public final MutableState revision;

    public SettingChangeHandler(DownloadHolder multiHolder, String str, Setting setting, MutableState mutableState, MutableState mutableState2, byte b) {
        this.kind = b;
        this.preferences = multiHolder;
        this.namespace = str;
        this.setting = setting;
        this.changeCount = mutableState;
        this.revision = mutableState2;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        MutableState mutableState = this.revision;
        MutableState mutableState2 = this.changeCount;
        Setting setting = this.setting;
        String str = this.namespace;
        DownloadHolder multiHolder = this.preferences;
        switch (b) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                // The setting must be a Setting.Toggle for this branch, or the cast throws
                // ClassCastException.
                String key = ((Setting.Toggle) setting).getKey();
                String valueOf = String.valueOf(booleanValue);
                multiHolder.setSetting(str, key, valueOf);
                // Both counters are read, incremented and written back after the value is stored.
                // For example, 4 becomes 5, so any reader of either state sees a new value after
                // every change.
                mutableState2.setValue(Integer.valueOf(((Number) mutableState2.getValue()).intValue() + 1));
                mutableState.setValue(Integer.valueOf(((Number) mutableState.getValue()).intValue() + 1));
                return Unit.INSTANCE;
            default:
                int intValue = ((Number) obj).intValue();
                // The incoming number is a position in getOptions(), so 2 selects the third
                // option. Its id, not the position, is what gets stored.
                multiHolder.setSetting(str, ((Setting.Choice) setting).getKey(), ((Setting.Choice) setting).getOptions().get(intValue).getId());
                mutableState2.setValue(Integer.valueOf(((Number) mutableState2.getValue()).intValue() + 1));
                mutableState.setValue(Integer.valueOf(((Number) mutableState.getValue()).intValue() + 1));
                return Unit.INSTANCE;
        }
    }
}
