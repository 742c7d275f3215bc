package unnamed;

public abstract class Defaults5 {
    public static final CodecHolder DEFAULT_SPEC;

    static {
        ObserverAction observerAction = new ObserverAction((byte) 18);
        // The default codec is built once, at class initialisation.
        DEFAULT_SPEC = new CodecHolder(observerAction, (byte) 0);
    }
}
