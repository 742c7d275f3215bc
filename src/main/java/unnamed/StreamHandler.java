/*
 * Default HTTP/2 stream handling. Incoming streams are refused with REFUSED_STREAM, received
 * settings are only null-checked, and NO_OP_HANDLER provides a shared instance of one subclass.
 */
package unnamed;

import java.io.IOException;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;
import okhttp3.internal.http2.Settings;

public abstract class StreamHandler {

    public static final NoOpStreamHandler NO_OP_HANDLER = new NoOpStreamHandler();

    public void onHeadersReceived(Http2Connection connection, Settings metadata) {
        metadata.getClass();
    }

    public void refuseStream(Http2Stream writer) throws IOException {
        // Passes no IOException as the cause.
        writer.close(ErrorCode.REFUSED_STREAM, null);
    }
}
