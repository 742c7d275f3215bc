/*
 * Supplies a framework MediaSession, built from the given context, tag and extras bundle, whenever
 * createSession is called. The constructor only forwards its arguments to the base class.
 */
package unnamed;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;

public final class MediaSessionCreator extends BaseSessionCreator {
    public MediaSessionCreator(Context context, String str, Bundle bundle) {
        super(context, str, bundle);
    }

    @Override
    public final MediaSession createSession(Context context, String str, Bundle bundle) {
        return new MediaSession(context, str, bundle);
    }
}
