/*
 * Holds playback session state built from the playback service: its application context, a player
 * binder, a session callback, two extras bundles and three metadata lists. The constructor points
 * every metadata field at one shared empty list, leaves the tag empty, installs a default callback
 * and marks the holder connected. A static atomic reference, initially null, gives a process-wide
 * slot for an instance.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.garmetix.playback.DylaPlaybackService;

import java.util.concurrent.atomic.AtomicReference;

public final class PlaybackSessionHolder {
    public static final AtomicReference instanceRef = new AtomicReference(null);
    public PendingIntent contentIntent;
    public final Context context;
    public SessionCallback callback;
    public boolean connected;
    public final Bundle extras;
    public boolean active;
    public final Bundle sessionExtras;
    public String sessionTag;
    public final ArrayFrozenList defaultMetadata;
    public FrozenList currentMetadata;
    public final ArrayFrozenList pendingMetadata;
    public final PlaylistPlayer serviceBinder;
    public SessionState playbackState;

    public PlaybackSessionHolder(DylaPlaybackService service, PlaylistPlayer b) {
        DefaultSessionCallback defaultCallback = new DefaultSessionCallback((byte) 28);
        // Only the application context is stored; the service reference itself is not kept in a
        // field.
        Context applicationContext = service.getApplicationContext();
        applicationContext.getClass();
        this.context = applicationContext;
        this.serviceBinder = b;
        this.sessionTag = "";
        this.callback = defaultCallback;
        this.extras = new Bundle();
        this.sessionExtras = new Bundle();
        FrozenListIterator emptyIterator = FrozenList.emptyIterator;
        // Default, current and pending metadata all refer to the one EMPTY instance until
        // currentMetadata is reassigned; the other two are final.
        this.defaultMetadata = ArrayFrozenList.EMPTY;
        this.currentMetadata = this.defaultMetadata;
        this.connected = true;
        this.pendingMetadata = this.defaultMetadata;
    }
}
