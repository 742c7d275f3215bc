/*
 * ResponseBody that returns the given BufferedSource, reports durationUs as its content length and
 * trackGroup as its content type, all fixed at construction.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class TimelineSegment extends ResponseBody {
    public final long durationUs;
    public final MediaType trackGroup;
    public final BufferedSource timeline;

    public TimelineSegment(MediaType contentType, long durationUs, BufferedSource buffer2) {
        this.trackGroup = contentType;
        this.durationUs = durationUs;
        this.timeline = buffer2;
    }

    @Override // unnamed.ResponseBody
    public final BufferedSource source() {
        return this.timeline;
    }

    @Override // unnamed.ResponseBody
    public final long contentLength() {
        // Callers get the value passed as durationUs as the body length in bytes.
        return this.durationUs;
    }

    @Override // unnamed.ResponseBody
    public final MediaType contentType() {
        return this.trackGroup;
    }
}
