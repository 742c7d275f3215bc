/*
 * Holds seven immutable audio attribute values. An instance can be built from a Bundle or from a
 * platform AudioAttributes. It can also be turned back into a platform AudioAttributes, which is
 * built on first request and then cached. Bundle keys are the base-36 strings for 0 to 6. The two
 * spatialization values reach the platform only on API 32 and above. equals and hashCode cover the
 * seven values and ignore the cache.
 */
package unnamed;

import androidx.media3.common.util.Util;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;

public final class AudioAttributesConfig {
    /**
     * Uses the same values fromBundle falls back to for missing keys, so an empty Bundle yields an
     * instance equal to DEFAULT.
     */
    public static final AudioAttributesConfig DEFAULT = new AudioAttributesConfig(0, 0, 1, 1, 0, false, true);
    public static final String FIELD_CONTENT_TYPE;
    public static final String FIELD_FLAGS;
    public static final String FIELD_USAGE;
    public static final String FIELD_ALLOWED_CAPTURE_POLICY;
    public static final String FIELD_SPATIALIZATION_BEHAVIOR;
    public static final String FIELD_CONTENT_SPATIALIZED;
    public static final String FIELD_HAPTIC_CHANNELS_MUTED;
    /**
     * Null until getAudioAttributes is first called, then reused. The fields feeding it are final,
     * so it never goes stale.
     */
    public AudioAttributes cachedAttributes;
    public final int contentType;
    public final int flags;
    public final int usage;
    public final int allowedCapturePolicy;
    public final int spatializationBehavior;
    public final boolean contentSpatialized;
    public final boolean hapticChannelsMuted;

    static {
        // reading the field makes sure PlatformInfo is initialized first
        String platformInfo = Util.DEVICE_DEBUG_INFO;
        // Base 36 turns 0 through 6 into the one-character keys "0" through "6". Changing these
        // keys breaks reading of Bundles written with the old keys.
        FIELD_CONTENT_TYPE = Integer.toString(0, 36);
        FIELD_FLAGS = Integer.toString(1, 36);
        FIELD_USAGE = Integer.toString(2, 36);
        FIELD_ALLOWED_CAPTURE_POLICY = Integer.toString(3, 36);
        FIELD_SPATIALIZATION_BEHAVIOR = Integer.toString(4, 36);
        FIELD_CONTENT_SPATIALIZED = Integer.toString(5, 36);
        FIELD_HAPTIC_CHANNELS_MUTED = Integer.toString(6, 36);
    }

    public AudioAttributesConfig(
            final int contentType,
            final int flags,
            final int usage,
            final int allowedCapturePolicy,
            final int spatializationBehavior,
            final boolean contentSpatialized,
            final boolean hapticChannelsMuted) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
        this.allowedCapturePolicy = allowedCapturePolicy;
        this.spatializationBehavior = spatializationBehavior;
        this.contentSpatialized = contentSpatialized;
        this.hapticChannelsMuted = hapticChannelsMuted;
    }

    /**
     * Each value is read only if its key is present; otherwise it gets its default. Example: a
     * Bundle containing only key "2" mapped to 5 yields usage 5 with every other value matching
     * DEFAULT.
     */
    public static AudioAttributesConfig fromBundle(final Bundle bundle) {
        int int1;
        if (bundle.containsKey(AudioAttributesConfig.FIELD_CONTENT_TYPE)) {
            int1 = bundle.getInt(AudioAttributesConfig.FIELD_CONTENT_TYPE);
        }
        else {
            int1 = 0;
        }
        int int2;
        if (bundle.containsKey(AudioAttributesConfig.FIELD_FLAGS)) {
            int2 = bundle.getInt(AudioAttributesConfig.FIELD_FLAGS);
        }
        else {
            int2 = 0;
        }
        int int3;
        if (bundle.containsKey(AudioAttributesConfig.FIELD_USAGE)) {
            int3 = bundle.getInt(AudioAttributesConfig.FIELD_USAGE);
        }
        else {
            // usage and allowedCapturePolicy default to 1, unlike the numeric values around them,
            // which default to 0.
            int3 = 1;
        }
        int int4;
        if (bundle.containsKey(AudioAttributesConfig.FIELD_ALLOWED_CAPTURE_POLICY)) {
            int4 = bundle.getInt(AudioAttributesConfig.FIELD_ALLOWED_CAPTURE_POLICY);
        }
        else {
            int4 = 1;
        }
        int int5;
        if (bundle.containsKey(AudioAttributesConfig.FIELD_SPATIALIZATION_BEHAVIOR)) {
            int5 = bundle.getInt(AudioAttributesConfig.FIELD_SPATIALIZATION_BEHAVIOR);
        }
        else {
            int5 = 0;
        }
        boolean boolean1;
        if (bundle.containsKey(AudioAttributesConfig.FIELD_CONTENT_SPATIALIZED)) {
            boolean1 = bundle.getBoolean(AudioAttributesConfig.FIELD_CONTENT_SPATIALIZED);
        }
        else {
            boolean1 = false;
        }
        boolean boolean2;
        if (bundle.containsKey(AudioAttributesConfig.FIELD_HAPTIC_CHANNELS_MUTED)) {
            boolean2 = bundle.getBoolean(AudioAttributesConfig.FIELD_HAPTIC_CHANNELS_MUTED);
        }
        else {
            // Haptic muting defaults to true when the key is missing.
            boolean2 = true;
        }
        return new AudioAttributesConfig(int1, int2, int3, int4, int5, boolean1, boolean2);
    }

    /**
     * Copies every value from the platform object. Below API 32, the spatialization values are
     * forced to 0 and false.
     */
    public static AudioAttributesConfig fromAudioAttributes(final AudioAttributes audioAttributes) {
        final int contentType = audioAttributes.getContentType();
        final int flags = audioAttributes.getFlags();
        final int usage = audioAttributes.getUsage();
        final int allowedCapturePolicy = audioAttributes.getAllowedCapturePolicy();
        final boolean hapticChannelsMuted = audioAttributes.areHapticChannelsMuted();
        final boolean containsContentSpatialized;
        final int spatializationBehavior;
        if (Build.VERSION.SDK_INT >= 32) {
            spatializationBehavior = audioAttributes.getSpatializationBehavior();
            containsContentSpatialized = audioAttributes.isContentSpatialized();
        } else {
            spatializationBehavior = 0;
            containsContentSpatialized = false;
        }
        return new AudioAttributesConfig(contentType, flags, usage, allowedCapturePolicy, spatializationBehavior, containsContentSpatialized, hapticChannelsMuted);
    }

    /**
     * Builds the platform object only once per instance. The spatialization setters are applied
     * only on API 32+, matching the guard in fromAudioAttributes.
     */
    public final AudioAttributes getAudioAttributes() {
        AudioAttributes audioAttributes = this.cachedAttributes;
        if (audioAttributes == null) {
            final AudioAttributes.Builder usage = new AudioAttributes.Builder().setContentType(this.contentType).setFlags(this.flags).setUsage(this.usage);
            usage.setAllowedCapturePolicy(this.allowedCapturePolicy);
            usage.setHapticChannelsMuted(this.hapticChannelsMuted);
            if (Build.VERSION.SDK_INT >= 32) {
                usage.setSpatializationBehavior(this.spatializationBehavior);
                usage.setIsContentSpatialized(this.contentSpatialized);
            }
            audioAttributes = usage.build();
            this.cachedAttributes = audioAttributes;
        }
        return audioAttributes;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires the exact class rather than instanceof. The class is final, so the two tests
        // behave the same.
        if (AudioAttributesConfig.class != o.getClass()) {
            return false;
        }
        final AudioAttributesConfig other = (AudioAttributesConfig) o;
        return this.contentType == other.contentType
                && this.flags == other.flags
                && this.usage == other.usage
                && this.allowedCapturePolicy == other.allowedCapturePolicy
                && this.spatializationBehavior == other.spatializationBehavior
                && this.contentSpatialized == other.contentSpatialized
                && this.hapticChannelsMuted == other.hapticChannelsMuted;
    }

    @Override
    public final int hashCode() {
        // Same as seeding 17 and, for each value in field order, multiplying by 31 and adding it.
        // Booleans add 1 or 0. Overflow wraps silently, which is harmless for hashing.
        return ((((((this.contentType + 527) * 31 + this.flags) * 31 + this.usage) * 31 + this.allowedCapturePolicy) * 31 + this.spatializationBehavior) * 31 + (this.contentSpatialized ? 1 : 0)) * 31 + (this.hapticChannelsMuted ? 1 : 0);
    }
}
