/*
 * Callback that receives an index together with a value and may throw ExoPlaybackException.
 */
package unnamed;

public interface IndexedConsumer {
    void accept(int index, Object value) throws androidx.media3.exoplayer.ExoPlaybackException;
}
