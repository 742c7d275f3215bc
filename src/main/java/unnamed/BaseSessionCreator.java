package unnamed;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;

/**
 * Holds a platform media session that a subclass creates; the subclass picks the constructor
 * its API level offers.
 */
public abstract class BaseSessionCreator {
    public final MediaSession session;

    public BaseSessionCreator(Context context, String tag, Bundle sessionInfo) {
        this.session = createSession(context, tag, sessionInfo);
    }

    public abstract MediaSession createSession(Context context, String tag, Bundle sessionInfo);
}
