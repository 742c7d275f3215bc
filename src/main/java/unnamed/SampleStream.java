/*
 * Interface for a stream a player reads samples from; getFlags defaults to 0 for implementations
 * that leave it out.
 */
package unnamed;

public interface SampleStream {
    default int getFlags() {
        return 0;
    }

    int readData(androidx.media3.exoplayer.FormatHolder formatHolder, androidx.media3.decoder.DecoderInputBuffer decoderInputBuffer, int flags);

    int skipData(long positionUs);

    boolean isReady();

    void maybeThrowError();
}
