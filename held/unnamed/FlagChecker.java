/*
 * Reports enabled exactly when the settings' coordinator is active, reading it on each call;
 * settings must be a FocusAwareState.
 */
package unnamed;

public final class FlagChecker implements FlagSource {
    public static final ResetEvent DEFAULT_VALUE = new ResetEvent((byte) 20);

    public final FocusAware settings;

    public FlagChecker(FocusAware settings) {
        this.settings = settings;
    }

    @Override
    public final boolean isEnabled() {
        return ((FocusAwareState) settings).coordinator.active;
    }
}
