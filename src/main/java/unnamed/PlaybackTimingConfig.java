/*
 * Immutable set of three long values and two floats that converts to and from an Android Bundle
 * and a mutable builder. toBundle writes only values that differ from DEFAULT, and fromBundle
 * falls back to DEFAULT for each missing key, so a round trip restores every field.
 */
package unnamed;

import android.os.Bundle;

public final class PlaybackTimingConfig {
   public final long minBufferUs;
   public final long maxBufferUs;
   public final long bufferForPlaybackUs;
   public final float speed;
   public final float pitch;
   public static final PlaybackTimingConfig DEFAULT;
   public static final String KEY_FIRST;
   public static final String KEY_SECOND;
   public static final String KEY_THIRD;
   public static final String KEY_FOURTH;
   public static final String KEY_FIFTH;

   static {
      PlaybackTimingBuilder builder = new PlaybackTimingBuilder();
      DEFAULT = new PlaybackTimingConfig(builder);
      String tag = androidx.media3.common.util.Util.DEVICE_DEBUG_INFO;
      // Integer.toString(n, 36) for n from 0 to 4 gives the keys "0" to "4". Each field's key is
      // fixed by its position, so reordering the keys changes which stored value each field reads.
      KEY_FIRST = Integer.toString(0, 36);
      KEY_SECOND = Integer.toString(1, 36);
      KEY_THIRD = Integer.toString(2, 36);
      KEY_FOURTH = Integer.toString(3, 36);
      KEY_FIFTH = Integer.toString(4, 36);
   }

   public PlaybackTimingConfig(PlaybackTimingBuilder builder) {
      this.minBufferUs = builder.minBufferUs;
      this.maxBufferUs = builder.maxBufferUs;
      this.bufferForPlaybackUs = builder.bufferForPlaybackUs;
      this.speed = builder.speed;
      this.pitch = builder.pitch;
   }

   public static PlaybackTimingConfig fromBundle(Bundle bundle) {
      PlaybackTimingBuilder builder = new PlaybackTimingBuilder();
      long defMin = DEFAULT.minBufferUs;
      // getLong with a default returns DEFAULT's value when the key is absent, which matches what
      // toBundle leaves out.
      builder.minBufferUs = bundle.getLong(KEY_FIRST, defMin);
      defMin = DEFAULT.maxBufferUs;
      builder.maxBufferUs = bundle.getLong(KEY_SECOND, defMin);
      defMin = DEFAULT.bufferForPlaybackUs;
      builder.bufferForPlaybackUs = bundle.getLong(KEY_THIRD, defMin);
      float defF = DEFAULT.speed;
      builder.speed = bundle.getFloat(KEY_FOURTH, defF);
      defF = DEFAULT.pitch;
      builder.pitch = bundle.getFloat(KEY_FIFTH, defF);
      return new PlaybackTimingConfig(builder);
   }

   public final PlaybackTimingBuilder toBuilder() {
      // All five fields are copied into a builder made with the int constructor, so the builder
      // starts from this config's values, not the defaults.
      PlaybackTimingBuilder builder = new PlaybackTimingBuilder(0);
      builder.minBufferUs = this.minBufferUs;
      builder.maxBufferUs = this.maxBufferUs;
      builder.bufferForPlaybackUs = this.bufferForPlaybackUs;
      builder.speed = this.speed;
      builder.pitch = this.pitch;
      return builder;
   }

   public final Bundle toBundle() {
      Bundle bundle = new Bundle();
      long defMin = DEFAULT.minBufferUs;
      // A field equal to its default is left out; for example, a config equal to DEFAULT produces
      // an empty bundle.
      if (minBufferUs != defMin) {
         bundle.putLong(KEY_FIRST, minBufferUs);
      }

      defMin = DEFAULT.maxBufferUs;
      if (maxBufferUs != defMin) {
         bundle.putLong(KEY_SECOND, maxBufferUs);
      }

      defMin = DEFAULT.bufferForPlaybackUs;
      if (bufferForPlaybackUs != defMin) {
         bundle.putLong(KEY_THIRD, bufferForPlaybackUs);
      }

      float defF = DEFAULT.speed;
      if (speed != defF) {
         bundle.putFloat(KEY_FOURTH, speed);
      }

      defF = DEFAULT.pitch;
      if (pitch != defF) {
         bundle.putFloat(KEY_FIFTH, pitch);
      }

      return bundle;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof PlaybackTimingConfig)) {
         return false;
      } else {
         PlaybackTimingConfig other = (PlaybackTimingConfig) object;
         // Floats are compared with ==, so 0.0F and -0.0F count as equal.
         return minBufferUs == other.minBufferUs && maxBufferUs == other.maxBufferUs && bufferForPlaybackUs == other.bufferForPlaybackUs && speed == other.speed && pitch == other.pitch;
      }
   }

   @Override
   public final int hashCode() {
      // Each long is folded as (int)(x ^ x >>> 32), as Long.hashCode does. A float of 0.0F or
      // -0.0F hashes as 0, because both compare equal to 0.0F, which keeps hashCode consistent
      // with equals.
      int result = ((((int) (minBufferUs ^ minBufferUs >>> 32) * 31 + (int) (maxBufferUs ^ maxBufferUs >>> 32)) * 31
            + (int) (bufferForPlaybackUs >>> 32 ^ bufferForPlaybackUs)) * 31
            + (speed != 0.0F ? Float.floatToIntBits(speed) : 0)) * 31;
      return result + (pitch != 0.0F ? Float.floatToIntBits(pitch) : 0);
   }
}
