/*
 * Loads a stream on the player's NativeAudioEngine and reports the outcome through the player's
 * handler. run() passes the stored source, position, start frame and frame count to
 * deckLoadStream, and counts any Throwable from that call as false. The token, listener and
 * callback are only forwarded, with the boolean result and start frame, to the PlayerStopTask that
 * run() posts.
 */
package unnamed;

import com.garmetix.engine.NativeAudioEngine;

import kotlin.Result;
import kotlin.ResultKt;

public final class EngineCallRunnable implements Runnable {
    public final MediaQueueItem callback;
    public final PlaylistPlayer engine;
    public final int frameCount;
    public final MultiCaseLambda listener;
    public final long position;
    public final AudioSource request;
    public final int startFrame;
    public final long token;

    public EngineCallRunnable(PlaylistPlayer playlistPlayer, AudioSource audioSource, long position, int startFrame, int frameCount, long token, MultiCaseLambda multiCaseLambda, MediaQueueItem mediaQueueItem) {
        this.engine = playlistPlayer;
        this.request = audioSource;
        this.position = position;
        this.startFrame = startFrame;
        this.frameCount = frameCount;
        this.token = token;
        this.listener = multiCaseLambda;
        this.callback = mediaQueueItem;
    }

    @Override
    public final void run() {
        PlaylistPlayer playlistPlayer = this.engine;
        AudioSource audioSource = this.request;
        long position = this.position;
        int startFrame = this.startFrame;
        int frameCount = this.frameCount;
        Object success;
        try {
            Result.Companion companion = Result.Companion;
            NativeAudioEngine nativeAudioEngine = playlistPlayer.audioEngine;
            int defaultFlags = NativeAudioEngine.DEFAULT_FLAGS;
            success = Boolean.valueOf(nativeAudioEngine.deckLoadStream(audioSource, position, startFrame, frameCount, 0L));
        } catch (Throwable error) {
            Result.Companion companion2 = Result.Companion;
            // The failure is wrapped as a Kotlin Result so the check below can turn it into false,
            // leaving the cast in the post call with a Boolean.
            success = ResultKt.createFailure(error);
        }
        Boolean bool = Boolean.FALSE;
        if (Result.isFailure_impl(success)) {
            success = bool;
        }
        // Posting to the handler runs PlayerStopTask on that handler's thread after run() returns;
        // position is not forwarded, only the start frame.
        playlistPlayer.handler.post(new PlayerStopTask(playlistPlayer, audioSource, this.token, this.listener, ((Boolean) success).booleanValue(), startFrame, this.callback));
    }
}
