/*
 * Holds SDK_LEVEL, which the static initializer always sets to 0. On API 30 and above it also
 * queries SdkExtensions for extensions 30, 31, 33 and 1000000 and discards each result.
 */
package unnamed;

import android.os.ext.SdkExtensions;

import android.os.Build;

public abstract class VersionCompat {
    public static final int SDK_LEVEL;

    static {
        SDK_LEVEL = 0;
        int i = Build.VERSION.SDK_INT;
        // on API 30 and up, t2.a is called once per listed level
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(30);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(31);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(33);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(1000000);
        }
    }
}
