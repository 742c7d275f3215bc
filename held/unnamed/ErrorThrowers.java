/*
 * Gathers static helpers that build a message from a prefix and appended values with a
 * StringBuilder and then throw. It also holds a static helper that opens an HTTP download stream
 * from a byte offset, and an instance type that implements five callback interfaces. Each instance
 * keeps only a byte kind; accept, createExtractors and resolve switch on it, while evaluate and
 * onSelection ignore it. The throw helpers are declared void yet never return normally, so callers
 * depend on the exception alone.
 */
package unnamed;

import com.garmetix.playback.models.ModelDownloadWorker;

import java.io.IOException;

public final class ErrorThrowers implements ItemResolver, EventConsumer, SelectionHandler, IntQuintPredicate, ExtractorFactory {
    public final byte kind;

    public ErrorThrowers(byte b) {
        this.kind = b;
    }

    public static void throwUnknownField(int i) {
        throw new UnknownFieldException(Strings.concat("An unknown field for index ", i));
    }

    public static void throwIllegalStateWithIndex(int i, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        throw new IllegalStateException(sb.toString().toString());
    }

    /**
     * Appends obj and then the int as a character rather than a number, so prefix "bad ", obj "x"
     * and i = 65 give the message "bad xA".
     */
    public static void throwIllegalArgumentWithChar(Object obj, int i, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        sb.append((char) i);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIOException(String str, Object first, Object second) throws IOException {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        throw new IOException(sb.toString());
    }

    /**
     * The Throwable handler catches the TokenParseException and rethrows it through sneakyThrow,
     * so it leaves this method unchanged even though the method does not declare it. The throw in
     * front of sneakyThrow is never reached, because sneakyThrow always throws.
     */
    public static void throwWithCause(String str, Object first, Object second, JsonParser jsonParser) {
        try {
            StringBuilder sb = new StringBuilder(str);
            sb.append(first);
            sb.append(second);
            throw new TokenParseException(jsonParser, sb.toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwIllegalArgumentThreeArgs(String str, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalArgumentException(sb.toString().toString());
    }

    public static void throwIllegalArgumentFourArgs(String str, Object first, Object second, Object third, Object fourth) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwErrorWithCause(String str, Object first, Object second, Object third, Throwable th) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new Error(sb.toString(), th);
    }

    /**
     * Writes the index into the caller's own builder, so that builder still holds the full message
     * after the throw.
     */
    public static void throwIndexOutOfBounds(StringBuilder sb, int i) {
        sb.append(i);
        throw new IndexOutOfBoundsException(sb.toString());
    }

    /**
     * With a builder holding "size 3" and obj 5, the message becomes "size 3 is less than minimum
     * 5.".
     */
    public static void throwLessThanMinimum(StringBuilder sb, Object obj) {
        sb.append((Object) " is less than minimum ");
        sb.append(obj);
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalStateWithArgs(String str, Object first, Object second) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        throw new IllegalStateException(sb.toString());
    }

    public static void throwIllegalArgumentWithThree(String str, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalArgumentWithFour(String str, Object first, Object second, Object third, Object fourth) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalArgumentWithTwo(String str, Object first, Object second) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(first);
        sb.append(second);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Runs the request synchronously and returns the status code, the body's byte stream (or null
     * when the response has no body) and a TaskDispatcher of kind 26 wrapping the response.
     */
    public static CloseableStream openRangeResponse(long offset, String url) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url(url);
        // Only a positive offset adds a Range header, built by HashCombiner.wrap from the offset
        // and the pieces "bytes=" and "-"; an offset of zero or below sends a plain request for
        // the whole resource.
        if (offset > 0) {
            requestBuilder.header("Range", HashCombiner.wrap(offset, "bytes=", "-"));
        }
        DownloadRequest downloadRequest = new DownloadRequest(requestBuilder);
        HttpClient httpClient = (HttpClient) ModelDownloadWorker.httpClient.getValue();
        // getClass serves as a null check: a null client fails here with NullPointerException
        // before any request is made.
        httpClient.getClass();
        HttpResponse2 response = new HttpCall(httpClient, downloadRequest).execute();
        ResponseBody responseBody = response.body;
        return new CloseableStream(response.code, responseBody != null ? responseBody.byteStream() : null, new TaskDispatcher((byte) 26, response));
    }

    // Accepts COMM and MLLT frames; with major version 2 the three-letter ids COM and MLL match as well
    @Override // unnamed.IntQuintPredicate
    public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        return (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)) || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2));
    }

    @Override // unnamed.EventConsumer
    public void accept(Object obj) {
        // Kind 1 resets the list host. Kind 3 prepares it for clearing and then removes items from
        // index 0 up to Integer.MAX_VALUE. Every other kind treats the argument as a
        // ReleasableHolder and releases its resource; an argument of the wrong type throws
        // ClassCastException.
        switch (this.kind) {
            case 1:
                ((ListHost) obj).reset();
                break;
            case 3:
                ListHost listHost = (ListHost) obj;
                listHost.prepareClear();
                listHost.items.removeRange(0, Integer.MAX_VALUE);
                break;
            default:
                ((ReleasableHolder) obj).resource.release();
                break;
        }
    }

    @Override // unnamed.SelectionHandler
    public void onSelection(ListHost listHost, SeaKey seaKey) {
        DylaUiUtils.dispatchSelection(listHost, seaKey);
    }

    @Override // unnamed.ExtractorFactory
    public Extractor[] createExtractors() {
        // Kinds 10, 15 and 19 each yield one dedicated extractor. Every other kind builds a
        // TransportStreamExtractor with a zero TimeOffset and a TypeKey over the empty reader
        // list, and all branches share the DEFAULT codec support.
        byte b = this.kind;
        MediaCodecSupport mediaCodecSupport = SubtitleParserFactory.DEFAULT;
        switch (b) {
            case 10:
                return new Extractor[]{new ContainerExtractor(mediaCodecSupport, 16)};
            case 15:
                return new Extractor[]{new StreamExtractor()};
            case 19:
                return new Extractor[]{new RawExtractor()};
            default:
                TimeOffset position = new TimeOffset(0L);
                ListItemIndexer indexer = ListItemIndexers.DEFAULT;
                ReaderList readers = ReaderList.EMPTY;
                TypeKey key = new TypeKey(readers);
                return new Extractor[]{new TransportStreamExtractor(1, mediaCodecSupport, position, key)};
        }
    }

    @Override // unnamed.ItemResolver
    public Object resolve(MediaSessionOwner mediaSessionOwner, SessionSnapshot sessionSnapshot, int i) {
        // Kinds 0, 2 and 4 check the owner for null and then always throw ClassCastException. Any
        // other kind verifies the snapshot against the owner, fails with NullPointerException if
        // the owner has no callback, and returns an already completed future holding a
        // SessionResult with code -6.
        switch (this.kind) {
            case 0:
                mediaSessionOwner.getClass();
                throw new ClassCastException();
            case 2:
                mediaSessionOwner.getClass();
                throw new ClassCastException();
            case 4:
                mediaSessionOwner.getClass();
                throw new ClassCastException();
            default:
                SessionCallback callback = mediaSessionOwner.callback;
                mediaSessionOwner.verify(sessionSnapshot);
                callback.getClass();
                return Animations.completedFuture(new SessionResult(-6));
        }
    }

    public ErrorThrowers(byte b, Object obj) {
        this.kind = b;
    }

    public ErrorThrowers(String str, SessionEntry sessionEntry, byte b) {
        this.kind = b;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets an erased type parameter, so it is not checked at run time and any
        // Throwable, checked or not, passes through unchanged.
        throw (T) thrown;
    }
}
