/*
 * A timeline with exactly one window and one period, both spanning the single duration given to
 * the constructor. Period lookups accept only index 0 and the shared PERIOD_ID. getWindow fills
 * the caller's WindowInfo with the stored media entry, live flag, optional live configuration and
 * window duration.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class OnePeriodTimeline extends TimelineView {
    /**
     * A shared identity object that serves as the uid of the single period. Lookups compare
     * against it with equals.
     */
    public static final Object PERIOD_ID = new Object();
    public final MediaEntry mediaItemConfig;
    public final boolean isLive;
    public final long windowDurationUs;
    public final PlaybackTimingConfig liveConfig;
    public final long durationUs;

    static {
        ItemOptionsBuilder builder = new ItemOptionsBuilder();
        DrmSettingsBuilder mediaItemBuilder = new DrmSettingsBuilder();
        List list = Collections.emptyList();
        FixedListIterator emptyIterator = FixedList.EMPTY_ITERATOR;
        PackedList emptyEntries = PackedList.EMPTY;
        PlaybackTimingBuilder timingBuilder = new PlaybackTimingBuilder();
        RequestInfo requestInfo = RequestInfo.EMPTY;
        Uri mediaItemUri = Uri.EMPTY;
        // The builder must not carry a license URI without a scheme UUID.
        Checks.checkState((Uri) mediaItemBuilder.licenseUri == null || (UUID) mediaItemBuilder.schemeUuid != null);
        if (mediaItemUri != null) {
            // A DRM configuration is built only when a scheme UUID is set.
            DrmSettings drmConfiguration = (UUID) mediaItemBuilder.schemeUuid != null ? new DrmSettings(mediaItemBuilder) : null;
            new LocalMediaConfig(mediaItemUri, null, drmConfiguration, null, list, null, emptyEntries, -9223372036854775807L);
        }
        Object defaultId = MediaEntry.DEFAULT_ID;
        new ItemOptions(builder);
        new PlaybackTimingConfig(timingBuilder);
        MediaInfo mediaMetadata = MediaInfo.EMPTY;
    }

    /**
     * The live configuration is taken from the media entry only when useLiveConfig is true;
     * otherwise the field stays null.
     */
    public OnePeriodTimeline(long ms, boolean isLiveStream, boolean useLiveConfig, MediaEntry mediaItem) {
        super();
        boolean useLiveConfig2 = useLiveConfig;
        PlaybackTimingConfig liveConfig = null;
        if (useLiveConfig2) {
            liveConfig = mediaItem.liveConfiguration;
        }
        // The same value becomes both the period and the window duration.
        this.durationUs = ms;
        this.windowDurationUs = ms;
        this.isLive = isLiveStream;
        // Throws NullPointerException for a null media entry before anything is stored in
        // mediaItemConfig.
        mediaItem.getClass();
        this.mediaItemConfig = (mediaItem);
        this.liveConfig = liveConfig;
    }

    @Override
    public int getIndexOfPeriod(Object periodUidObj) {
        // Returns 0 for PERIOD_ID and -1 for any other object, including null.
        return OnePeriodTimeline.PERIOD_ID.equals(periodUidObj) ? 0 : -1;
    }

    @Override
    public PeriodInfo getPeriod(int periodIndex, PeriodInfo period, boolean setIds) {
        // The index is checked against a size of 1.
        Checks.checkElementIndex(periodIndex, 1);
        // The uid is set only when setIds is true, otherwise it is null. The period has window
        // index 0, the stored duration, offset 0 and AdState.NONE.
        Object currentId = setIds ? OnePeriodTimeline.PERIOD_ID : null;
        AdState defaultAdPlaybackState = AdState.NONE;
        period.set(null, currentId, 0, this.durationUs, 0L, defaultAdPlaybackState, false);
        return period;
    }

    @Override
    public int getPeriodCount() {
        return 1;
    }

    @Override
    public Object getUidOfPeriod(int index) {
        Checks.checkElementIndex(index, 1);
        return OnePeriodTimeline.PERIOD_ID;
    }

    @Override
    public WindowInfo getWindow(int firstWindowIndex, WindowInfo window, long config) {
        Checks.checkElementIndex(firstWindowIndex, 1);
        // Only the uid, media entry, live flag, live configuration and window duration come from
        // this timeline. The other arguments are fixed constants.
        window.set(WindowInfo.SINGLE_UID, this.mediaItemConfig, -9223372036854775807L, -9223372036854775807L, -9223372036854775807L, this.isLive, false, this.liveConfig, 0L, windowDurationUs, 0, 0, 0L);
        return window;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }
}
