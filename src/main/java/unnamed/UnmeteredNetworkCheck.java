/*
 * Reports as a Boolean whether the active network is unmetered. The answer is true only when the
 * manager is not null and isActiveNetworkMetered returns false. Both variants compute the same
 * result, and variant 0 also reads a static field of the playback service first.
 */
package unnamed;

import android.net.ConnectivityManager;

import com.garmetix.playback.DylaPlaybackService;

import kotlin.jvm.functions.Function0;

public final class UnmeteredNetworkCheck implements Function0 {
    public final byte variant;
    public final ConnectivityManager manager;

    public UnmeteredNetworkCheck(ConnectivityManager connectivityManager, byte b) {
        this.variant = b;
        this.manager = connectivityManager;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                int i = DylaPlaybackService.INIT_MARKER;
                ConnectivityManager connectivityManager = this.manager;
                // A null manager gives false, so a missing ConnectivityManager counts as not
                // unmetered.
                return Boolean.valueOf(connectivityManager != null && !connectivityManager.isActiveNetworkMetered());
            default:
                ConnectivityManager connectivityManager2 = this.manager;
                return Boolean.valueOf(connectivityManager2 != null && !connectivityManager2.isActiveNetworkMetered());
        }
    }
}
