package unnamed;

public abstract class LifecycleEventMapping {
    /**
     * Maps each c33 constant's ordinal to a fixed case number from 1 to 7, whatever the
     * declaration order. A constant missing at run time throws NoSuchFieldError, which is caught
     * and leaves its entry 0.
     */
    public static final int[] $SwitchMap$unnamed$c33;

    static {
        int[] ordinals = new int[c33.values().length];
        try {
            ordinals[c33.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[c33.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[c33.ON_STOP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[c33.ON_DESTROY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[c33.ON_PAUSE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[c33.ON_RESUME.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[c33.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$c33 = ordinals;
    }
}
