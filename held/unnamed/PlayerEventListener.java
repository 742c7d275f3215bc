/*
 * A callback interface for player state changes. Every method has an empty default body, so an
 * implementer overrides only the events it needs. The events cover playback state and parameters,
 * timeline and media items, tracks, cues and text, audio and video output, device volume, errors,
 * and position changes. onEvents passes the player together with a result adapter.
 */
package unnamed;

import java.util.List;

public interface PlayerEventListener {
    /**
     * This and onPlaybackParametersUpdated are separate callbacks that both take a PlaybackParams,
     * and overriding one does not affect the other.
     */
    default void onPlaybackParametersChanged(PlaybackParams playbackParameters){};
    default void onPlayWhenReadyChanged(int state, boolean playWhenReady){};
    default void onSeekBackIncrementChanged(long hours) {};
    default void onMediaMetadataChanged(MediaInfo mediaMetadata) {};
    default void onPlaylistMetadataChanged(MediaInfo state){};
    default void onSeekForwardIncrementChanged(long repeatMode){};
    default void onTimelineChanged(TimelineView timeline, int old){};
    default void onEventsChanged(){};
    default void onIsPlayingChanged(boolean isPlaying){};
    default void onCuesListChanged(List cues) {};
    default void onDeviceVolumeChanged(int volume, boolean muted){};
    default void onVideoSizeChanged(VideoSizeInfo videoSize){};
    default void onPlayerError(PlayerError state){};
    default void onDeviceInfoChanged(DeviceDetails deviceInfo) {};
    default void onMetadata(MetadataBundle metadata){};
    default void onPositionChanged(long position){};
    default void onSurfaceSizeChanged(int width, int height){};
    default void onSkipSilenceChanged(boolean skipSilenceEnabled) {};
    default void onTracksChanged(TrackSet tracks) {};
    /**
     * onRepeatModeChanged and onRepeatChanged are separate callbacks that each take an int. The
     * same holds for onShuffleModeChanged and onShuffleChanged.
     */
    default void onRepeatModeChanged(int repeatMode) {};
    default void onPlaybackParametersUpdated(PlaybackParams playbackParameters) {};
    default void onPlaybackStateChanged(int state) {};
    default void onIsLoadingChanged(boolean isLoading) {};
    default void onAudioSessionIdChanged(int id) {};
    /**
     * Passes both the old and the new position together with an int reason.
     */
    default void onPositionDiscontinuity(PlaybackPosition oldPosition, PlaybackPosition newPosition, int reason) {};
    default void onAudioAttributesChanged(AudioSettings audioAttributes) {};
    default void onTrackSelectionParametersChanged(TrackSelectionParams parameters) {};
    default void onShuffleModeChanged(boolean shuffleModeEnabled) {};
    default void onRendererStateChanged(int state, boolean enabled) {};
    default void onVolumeChanged(float volume) {};
    default void onMediaItemTransition(int newState, MediaEntry mediaItem){};
    default void onRepeatChanged(int repeat){};
    default void onPlaybackSpeedChanged(int speed){};
    default void onShuffleChanged(boolean shuffle){};
    default void onCueChanged(CueItem cue){};
    default void onTextChanged(TextEvent text){};
    default void onEvents(PlayerHandle player, ResultAdapter result){};
}
