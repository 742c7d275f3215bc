/*
 * Immutable pair of playback speed and pitch, both required to be positive, with a DEFAULT of
 * speed 1 and pitch 1.
 */
package unnamed;

import androidx.media3.common.util.Assertions;

import java.util.Locale;

public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT;
    public static final String FIELD_SPEED;
    public static final String FIELD_PITCH;
    public final float speed;
    public final float pitch;
    public final int speedThousandths;

    static {
        DEFAULT = new PlaybackParameters(1f);
        // Zero and one in base 36 are "0" and "1".
        FIELD_SPEED = Integer.toString(0, 36);
        FIELD_PITCH = Integer.toString(1, 36);
    }

    public PlaybackParameters(float speed) {
        this(speed, 1.0f);
    }

    public PlaybackParameters(float speed, float pitch) {
        super();
        // checkArgument fails for 0, negative values and NaN, because NaN > 0f is false.
        Assertions.checkArgument(speed > 0f);
        Assertions.checkArgument(pitch > 0f);
        this.speed = speed;
        this.pitch = pitch;
        // Cached rounded value: speed 1.5 gives 1500 and 0.3333 gives 333.
        this.speedThousandths = Math.round(speed * 1000f);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(((obj == null ? 1 : 0) ^ 1) != 0 && this.getClass() == obj.getClass()) {
            PlaybackParameters params = (PlaybackParameters)obj;
            // Compares the exact floats rather than speedThousandths, so speeds 1.0001 and 1.0002
            // differ even though both round to 1000.
            return this.speed == params.speed && this.pitch == params.pitch;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Starts from 17 * 31 = 527 and combines the raw bit patterns of both floats, matching the
        // exact comparison in equals.
        return (Float.floatToRawIntBits(this.speed) + 527) * 31 + Float.floatToRawIntBits(this.pitch);
    }

    @Override
    public String toString() {
        Object[] args = new Object[]{this.speed, this.pitch};
        // Locale.US keeps a dot as the decimal separator; the values are shown rounded to two
        // places, for example speed=1.50.
        return String.format(Locale.US, "PlaybackParameters(speed=%.2f, pitch=%.2f)", args);
    }
}
