/*
 * Pairs a session tag with a holder for a LogSessionId. The holder exists only on API 31 and
 * later, where it starts as LOG_SESSION_ID_NONE.
 */
package unnamed;

import android.media.metrics.LogSessionId;
import android.os.Build;
import kotlin.jvm.internal.Ref;

public final class MediaSessionHolder {
    public static final MediaSessionHolder preloadInstance;
    public final String sessionTag;
    public final Ref.ObjectRef<Object> metadata;

    static {
        // Loading the class builds an instance with an empty tag, which is discarded, and then
        // builds the shared preload instance.
        new MediaSessionHolder("");
        preloadInstance = new MediaSessionHolder("preload");
    }

    public MediaSessionHolder(String str) {
        Ref.ObjectRef<Object> multiHolder;
        this.sessionTag = str;
        if (Build.VERSION.SDK_INT >= 31) {
            Ref.ObjectRef<Object> multiHolder2 = new Ref.ObjectRef<>();
            multiHolder2.element = LogSessionId.LOG_SESSION_ID_NONE;
            multiHolder = multiHolder2;
        } else {
            multiHolder = null;
        }
        this.metadata = multiHolder;
    }

    public final synchronized LogSessionId getLogSessionId() {
        Ref.ObjectRef<Object> multiHolder;
        multiHolder = this.metadata;
        // Below API 31, metadata is null, so this call throws NullPointerException.
        multiHolder.getClass();
        return (LogSessionId) multiHolder.element;
    }
}
