package unnamed;

/** Whether a feature is on (AlwaysEnabled answers yes). */
public interface EnabledCheck {
    boolean isEnabled();
}
