/*
 * Applies the outcome of a media load to the player when run, then reports through the callback.
 * Each run first clears the player's pending load fields if they still refer to this source. A
 * released player or a changed seek generation makes the result stale and it is reported as FALSE.
 * Otherwise a loaded item sets gain 1.0 and playing false on the engine, updates the duration,
 * records the transition and preloads neighbors, and then state is refreshed and the loaded flag
 * is reported.
 */
package unnamed;

import com.garmetix.engine.NativeAudioEngine;

public final class PlayerStopTask implements Runnable {
    public final PlaylistPlayer player;
    public final AudioSource source;
    public final long generation;
    public final MultiCaseLambda callback;
    public final boolean loaded;
    public final int duration;
    public final vh3 item;

    public PlayerStopTask(PlaylistPlayer playlistPlayer, AudioSource mediaHandle, long generation, MultiCaseLambda multiCaseLambda, boolean loaded, int duration, vh3 item) {
        this.player = playlistPlayer;
        this.source = mediaHandle;
        this.generation = generation;
        this.callback = multiCaseLambda;
        this.loaded = loaded;
        this.duration = duration;
        this.item = item;
    }

    @Override
    public final void run() {
        PlaylistPlayer playlistPlayer = this.player;
        // This is an identity check, so the pending fields are cleared only while they still hold
        // this task's source and a source set after it stays. It runs even when the result turns
        // out stale.
        if (playlistPlayer.pendingCancelable == this.source) {
            playlistPlayer.pendingCancelable = null;
            playlistPlayer.pendingLoadFuture = null;
        }
        boolean current = false;
        if (!playlistPlayer.released && this.generation == playlistPlayer.seekGeneration) {
            current = true;
        }
        MultiCaseLambda multiCaseLambda = this.callback;
        if (!current) {
            multiCaseLambda.invoke(Boolean.FALSE);
            return;
        }
        boolean loaded = this.loaded;
        NativeAudioEngine nativeAudioEngine = playlistPlayer.audioEngine;
        // A current but unloaded result skips this block, yet still refreshes state and reports
        // FALSE.
        if (loaded) {
            playlistPlayer.mediaLoaded = true;
            nativeAudioEngine.deckSetGain(1.0f, 0);
            nativeAudioEngine.deckSetPlaying(0, false);
            int duration = this.duration;
            playlistPlayer.updateDuration(0, duration);
            TransitionTracker tracker = playlistPlayer.transitionTracker;
            CharSequence charSequence = this.item.d.b;
            // The title is null when the item has no text at this field.
            String title = charSequence != null ? charSequence.toString() : null;
            PlayerCompanion companion = PlaylistPlayer.Companion;
            tracker.record(null, title, h8.x(duration, nativeAudioEngine.deckDurationFrames(0)));
            playlistPlayer.preloadNeighbors(playlistPlayer.currentIndex, false);
        }
        playlistPlayer.refreshState();
        multiCaseLambda.invoke(Boolean.valueOf(loaded));
    }
}
