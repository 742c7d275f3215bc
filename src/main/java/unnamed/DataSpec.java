/*
 * Immutable description of one data request: URI, HTTP method code, optional body and headers,
 * start position, length, key and flags. The constructor checks and normalizes its arguments;
 * buildUpon copies every field into a DataSpecBuilder for building a changed request; toString
 * renders the request as text.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.MediaLibraryInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;
    /**
     * Method code: 1 is GET, 2 POST, 3 HEAD, as mapped in toString.
     */
    public final byte httpMethod;
    public final Map httpRequestHeaders;
    public final byte[] httpBody;
    public final byte flags;
    public final static int TYPE_UNSET = 0;

    static {
        // Registers this module's name with the media library info when the class is first
        // initialized.
        MediaLibraryInfo.registerModule("media3.datasource");
    }

    /**
     * References are copied, not contents: the builder shares this spec's body array and its
     * read-only header map.
     */
    public final DataSpecBuilder buildUpon() {
        var builder = new DataSpecBuilder();
        builder.uri = this.uri;
        builder.httpMethod = this.httpMethod;
        builder.httpBody = this.httpBody;
        builder.httpRequestHeaders = this.httpRequestHeaders;
        builder.position = this.position;
        builder.length = this.length;
        builder.key = this.key;
        builder.flags = this.flags;
        return builder;
    }

    @Override
    public final String toString() {
        var data = this;

        var output = new StringBuilder("DataSpec[");
        final var method = data.httpMethod;
        // Codes 1, 2 and 3 map to GET, POST and HEAD; any other code takes the else branch below
        // and produces no text.
        var httpMethod
                = method != 1 ?
                (
                        method != 2 ?
                        (
                                method != 3 ?
                                null
                                : "HEAD"
                        )
                        : "POST" )
                : "GET";
        StringBuilder append;
        if (httpMethod != null) {

            append = output.append(httpMethod)
                        .append(" ")
                        .append(data.uri)
                        .append(", ")
                        .append(
                                data.position
                        )
                        .append(", ")
                        .append(
                                data.length
                        )
                        .append(", ")
                        .append(
                                data.key
                        )
                        .append(", ");
        } else  {
            Logger3.fail();
            return null;
        }

        // BuilderStrings.appendLast adds the flags and ']'; a GET of u from 0, length -1, null key
        // has built 'DataSpec[GET u, 0, -1, null, ' by here.
        return BuilderStrings.appendLast(data.flags, "]", append);
    }

    public DataSpec(final Uri uri, final int httpMethod
            , final byte[] httpBody, Map httpRequestHeaders
            , final long position, final long length
            , final String key, final int flags) {

        super();

        Preconditions2.checkArgument(position >= 0L);
        Preconditions2.checkArgument(position >= 0L);
        // Length must be positive or exactly -1; zero and other negatives are rejected.
        Preconditions2.checkArgument(length > 0L || length == -1L);

        // A null uri throws NullPointerException before any field is set.
        uri.getClass();

        this.uri=uri;
        // Narrowed to a byte, so codes above 127 wrap, as with flags below: 200 is stored as -56.
        this.httpMethod=(byte)httpMethod;

        // An empty body is stored as no body.
        this.httpBody = httpBody == null
                || httpBody.length == 0 ? null : httpBody;

        // Copies the headers so later changes to the caller's map do not show here, then makes
        // them read-only; a null map throws NullPointerException.
        this.httpRequestHeaders = Collections.unmodifiableMap(
                new HashMap(httpRequestHeaders));

        this.position=position;
        this.length=length;
        this.key=key;
        this.flags=(byte)flags;
    }

}
