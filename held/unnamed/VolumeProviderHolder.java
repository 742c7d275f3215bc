/*
 * Holds volume settings and builds a platform VolumeProvider from them on first request. On SDK 30
 * and above it uses the API 30 class, which also receives defaultRoute; below that it uses the
 * legacy class.
 */
package unnamed;

import android.media.VolumeProvider;
import android.os.Build;
import android.os.Handler;

public final class VolumeProviderHolder {
    public VolumeProvider volumeProvider;
    public final Handler handler;
    public final MediaSessionCallback callbackHelper;
    public final int controlType;
    public final int maxVolume;
    public int currentVolume;
    public final String defaultRoute;

    public VolumeProviderHolder(int controlType, int maxVolume, int currentVolume, String defaultRoute, Handler handler, MediaSessionCallback callbackHelper) {
        this.handler = handler;
        this.callbackHelper = callbackHelper;
        this.controlType = controlType;
        this.maxVolume = maxVolume;
        this.currentVolume = currentVolume;
        this.defaultRoute = defaultRoute;
    }

    public final VolumeProvider getVolumeProvider() {
        // Created once, and later calls return the same provider, so the settings are read only at
        // creation.
        if (this.volumeProvider == null) {
            if (Build.VERSION.SDK_INT >= 30) {
                this.volumeProvider = new VolumeProviderApi30(this, this.controlType, this.maxVolume, this.currentVolume, this.defaultRoute);
            } else {
                this.volumeProvider = new VolumeProviderLegacy(this, this.controlType, this.maxVolume, this.currentVolume);
            }
        }
        VolumeProvider obj = this.volumeProvider;
        return obj;
    }

    public final void setCurrentVolume(int i) {
        // The field is set before the provider is fetched, so a provider first created here starts
        // at the new volume.
        this.currentVolume = i;
        getVolumeProvider().setCurrentVolume(i);
    }
}
