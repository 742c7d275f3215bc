/*
 * Builds one shared CodecHolder once, at class initialisation, for use as DEFAULT_RESAMPLER.
 */
package unnamed;

public abstract class ResamplerDefaults {
    public static final CodecHolder DEFAULT_RESAMPLER;

    static {
        ObserverAction observerAction = new ObserverAction((byte) 29);
        DEFAULT_RESAMPLER = new CodecHolder(observerAction, (byte) 0);
    }
}
