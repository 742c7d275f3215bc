/*
 * A callback that takes a media3 MediaSource and a Timeline in a single onResult call.
 */
package unnamed;

public interface ResultCallback2 {
    void onResult(androidx.media3.exoplayer.source.MediaSource resultOVar, androidx.media3.common.Timeline rowVar);
}
