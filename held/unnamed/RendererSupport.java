/*
 * Contract for a component that reports format and adaptive support for a timeline item as ints,
 * is configured with a renderer index and two int arrays, builds a TrackRenderer and returns a
 * bitrate.
 */
package unnamed;

public interface RendererSupport {
    int getFormatSupport(TimelineItem item);
    
    int getAdaptiveSupport(TimelineItem item);
    
    void configure(
            int rendererIndex,
            Density manager,
            int[] formatsNotToAnnounceDecoderReuse,
            int[] selectedTracks
    );
    
    TrackRenderer createRenderer(
            TimelineItem[] timelineItems,
            Density manager,
            int[] rendererFormatSupport,
            int IO_BUFFER_SIZE,
            int rendererIndex
    );
    
    long getBitrate(int trackSelection, int clockTimeline, int mediaPeriodId, boolean isOnline);
}
