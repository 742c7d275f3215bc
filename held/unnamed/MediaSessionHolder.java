package unnamed;

import android.media.metrics.LogSessionId;
import android.os.Build;

public final class MediaSessionHolder {
    public static final MediaSessionHolder preloadInstance;
    public final String sessionTag;
    public final MultiHolder metadata;

    static {
        new MediaSessionHolder("");
        preloadInstance = new MediaSessionHolder("preload");
    }

    public MediaSessionHolder(String str) {
        MultiHolder multiHolder;
        this.sessionTag = str;
        // LogSessionId exists only from API 31; below that, metadata stays null.
        if (Build.VERSION.SDK_INT >= 31) {
            MultiHolder multiHolder2 = new MultiHolder((byte) 13, false);
            multiHolder2.value = LogSessionId.LOG_SESSION_ID_NONE;
            multiHolder = multiHolder2;
        } else {
            multiHolder = null;
        }
        this.metadata = multiHolder;
    }

    /**
     * Works only on API 31 or above: below that, metadata is null and getClass() throws
     * NullPointerException.
     */
    public final synchronized LogSessionId getLogSessionId() {
        MultiHolder multiHolder;
        multiHolder = this.metadata;
        multiHolder.getClass();
        return (LogSessionId) multiHolder.value;
    }
}
