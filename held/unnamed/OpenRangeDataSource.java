/*
 * Wraps an upstream data source and reads a resource as a series of bounded byte-range requests.
 * The first request covers 512 KiB, and each later one covers 2 MiB, opened when the previous
 * range ends. The end of the data comes from the spec length, a "clen" query parameter or the
 * Content-Range header. Redirects are followed by hand. The fields dataSpec, bytesRead, readEnd,
 * contentLength and opened are shared by c, openRange, read and close, so c must run before
 * reading.
 */
package unnamed;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class OpenRangeDataSource implements x21 {

    public e31 dataSpec;
    public final x21 upstream;
    /**
     * Absolute offset of the next byte to return; it starts at dataSpec.e, not at zero.
     */
    public long bytesRead;
    /**
     * Absolute offset where the currently opened range ends.
     */
    public long readEnd;
    public boolean opened;
    /**
     * Absolute end offset of the data, or -1 while unknown.
     */
    public long contentLength;

    public OpenRangeDataSource(x21 dataSource) {
        dataSource.getClass();
        this.upstream = dataSource;
        this.contentLength = -1L;
    }

    @Override
    public final void o(d61 transferListener) {
        transferListener.getClass();
        this.upstream.o(transferListener);
    }

    @Override
    public final long c(e31 dataSpec) throws UnsupportedEncodingException, b31, mb4 {
        this.dataSpec = dataSpec;
        long position = this.bytesRead = dataSpec.e;
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            String queryParameter = dataSpec.a.getQueryParameter("clen");
            // A missing, non-numeric or failing "clen" value ends up as null rather than an error.
            result = Result.constructor_impl(queryParameter != null ? StringsKt.toLongOrNull(queryParameter) : null);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = Result.constructor_impl(ResultKt.createFailure(th));
        }
        Long clen = (Long) (!Result.isFailure_impl(result) ? result : null);
        if (dataSpec.f != -1L) {
            // With a known spec length, the end is the start plus that length; a start of 1000 and
            // length 5000 give 6000.
            this.contentLength = position + dataSpec.f;
        } else {
            this.contentLength = clen != null ? clen : -1L;
        }
        if (this.contentLength != -1L && this.bytesRead >= this.contentLength) {
            // Already at or past the end: reports 0 bytes without opening upstream.
            return 0L;
        }
        openRange(524288L);
        if (this.contentLength == -1L) {
            // Fall back to the total size from the "Content-Range" response header
            List list = (List) this.upstream.j().get("Content-Range");
            String header;
            String total;
            Long totalLength;
            // If any step yields null (no header, no first value, no total part, or a non-numeric
            // total), contentLength stays -1.
            if (list != null && (header = (String) CollectionsKt.firstOrNull(list)) != null
                    && (total = StringsKt.c0('/', header)) != null && (totalLength = StringsKt.toLongOrNull(total)) != null) {
                this.contentLength = totalLength;
            } else {
                this.contentLength = -1L;
            }
        }
        if (this.contentLength == -1L) {
            return -1L;
        }
        // Bytes left from the start; 6000 - 1000 = 5000.
        return this.contentLength - this.bytesRead;
    }

    public final void openRange(long length) throws UnsupportedEncodingException, b31, mb4 {
        e31 originSpec = this.dataSpec;
        // After close has cleared dataSpec, nothing is opened.
        if (originSpec == null) {
            return;
        }
        long originSpecPosition = originSpec.e;
        if (this.contentLength != -1L) {
            // Caps the range at what remains: with an end of 6000, bytesRead 5800 and a 2 MiB
            // request, only 200 bytes are asked for.
            length = Math.min(length, this.contentLength - this.bytesRead);
        }
        if (this.opened) {
            // The previous range must be closed before upstream is opened again.
            this.upstream.close();
        }
        this.readEnd = this.bytesRead + length;
        long startOffset = this.bytesRead - originSpecPosition;
        // Narrow the request to the next range
        e31 spec = (startOffset != 0 || originSpec.f != length) ? new e31(originSpec.a, originSpec.b, originSpec.c, originSpec.d, startOffset + originSpecPosition, length, originSpec.g, originSpec.h) : originSpec;
        int requests = 0;
        while (true) {
            try {
                this.upstream.c(spec);
                break;
            } catch (o92 exception) {
                // Follow up to five redirects by hand, always over https
                Iterator iterator = ((Iterable) exception.o.entrySet()).iterator();
                Map.Entry entry = null;
                String str = null;
                while (iterator.hasNext()) {
                    Map.Entry next = (Map.Entry) iterator.next();
                    if (StringsKt.w((String) next.getKey(), "Location")) {
                        entry = next;
                        break;
                    }
                }

                if (entry != null) {
                    List list = (List) entry.getValue();
                    if (list != null) {
                        str = (String) CollectionsKt.firstOrNull(list);
                    }
                }
                int responseCode = exception.n;
                // Rethrows unless the response is a 3xx with a Location value and no more than
                // five redirects have been followed; the sixth redirect throws.
                if (300 > responseCode || responseCode >= 400 || str == null || ++requests > 5) {
                    throw exception;
                }
                spec.a.buildUpon().build();
                Uri parsed = Uri.parse(str);
                // A relative Location keeps the current URI's scheme and authority and takes only
                // its path and query.
                if (parsed.isRelative()) {
                    parsed = spec.a.buildUpon().encodedPath(parsed.getEncodedPath()).encodedQuery(parsed.getEncodedQuery()).build();
                }
                Uri schemeParsed = parsed.buildUpon().scheme("https").build();
                // Upstream is closed before it retries with the redirected spec.
                this.upstream.close();
                spec = new e31(schemeParsed, spec.b, spec.c, spec.d, spec.e, spec.f, spec.g, spec.h);
            }
        }
        this.opened = true;
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws UnsupportedEncodingException, b31, mb4 {
        buffer.getClass();
        // A zero-length read returns 0 without touching upstream.
        if (readLength == 0) {
            return 0;
        }

        // Once bytesRead reaches a known end, -1 is returned without reading upstream.
        if (this.contentLength == -1 || this.bytesRead < this.contentLength) {
            int result = this.upstream.read(buffer, offset, readLength);
            int truncated = result;
            if (result == -1) {
                // An upstream end before readEnd is treated as the true end of data. An end at or
                // past readEnd means only the current range is used up, so the next 2 MiB range is
                // opened and the read is retried.
                if (this.bytesRead < this.readEnd) {
                    truncated = -1;
                } else {
                    openRange(2097152L);
                    truncated = this.upstream.read(buffer, offset, readLength);
                }
            }
            // bytesRead advances only by the bytes actually returned; end-of-data leaves it
            // unchanged.
            if (truncated != -1) {
                this.bytesRead += truncated;
            }
            return truncated;
        }
        return -1;
    }

    @Override
    public final Uri n() {
        return this.upstream.n();
    }

    @Override
    public final Map j() {
        Map headers = this.upstream.j();
        headers.getClass();

        return headers;
    }

    @Override
    public final void close() throws ExceptionWithCode, SourceUnavailableException, SourceClosedException, SourceStateException, SourceReadException {
        // Clearing dataSpec makes any later openRange a no-op until c is called again.
        this.dataSpec = null;
        if (this.opened) {
            this.opened = false;
            this.upstream.close();
        }
    }
}
