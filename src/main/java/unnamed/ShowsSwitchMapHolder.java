/*
 * Lookup table for switching over ActionKind: slot 0 maps to case 1 and all other slots stay 0,
 * and a Shows constant missing at run time is tolerated.
 */
package unnamed;

public abstract class ShowsSwitchMapHolder {
    public static final int[] $SwitchMap$unnamed$BrowseCategory;

    static {
        int[] map = new int[ActionKind.values().length];
        try {
            ActionKind shows = ActionKind.Shows;
            map[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$BrowseCategory = map;
    }

    public ShowsSwitchMapHolder() {
    }
}
