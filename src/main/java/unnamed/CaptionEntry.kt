package unnamed

/** A cached caption lookup; [track] is null when the video has none. */
class CaptionEntry(val track: CaptionTrack?)
