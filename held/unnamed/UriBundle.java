/*
 * Wraps a single Uri and converts it to and from an Android Bundle under one fixed key. Equality
 * and hash code depend only on the Uri.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public final class UriBundle {
    public final Uri uri;
    public static final String URI_KEY;

    static {
        String environmentDescription = EnvironmentInfo.description;
        // Integer.toString(0, 36) is "0", so the Uri is stored under the key "0".
        URI_KEY = Integer.toString(0, 36);
    }

    public UriBundle(PluginBridge builder) {
        this.uri = (Uri) builder.delegate;
    }

    public static UriBundle fromBundle(Bundle bundle) {
        Uri parsedUri = bundle.getParcelable(URI_KEY);
        /* Throws if the bundle holds no URI */
        parsedUri.getClass();
        PluginBridge builder = new PluginBridge();
        // The Uri travels through the PluginBridge's delegate field, which the constructor casts
        // back to a Uri.
        builder.delegate = parsedUri;
        return new UriBundle(builder);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(UriBundle.URI_KEY, this.uri);
        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof UriBundle) {
            return uri.equals(((UriBundle) other).uri);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal wrappers hold equal Uris, so their hash codes match.
        return uri.hashCode() * 31;
    }
}
