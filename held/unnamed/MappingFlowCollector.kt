/*
 * Turns each upstream value into a different emitted value, using the byte in kind to pick one of
 * seventeen mappings, and passes the result to the wrapped delegate. Branches 0 to 15 each expect
 * one upstream type: result wrappers, preference snapshots, track status, ID pairs or episode
 * lists. Any other kind is treated as a list of work snapshots. The collector keeps no state
 * between emits, so each value is mapped on its own. The caller must pair kind with a flow of the
 * matching type, because every branch casts the value first.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each upstream value according to [kind] and forwards the result to [delegate].
 */
class MappingFlowCollector(
    val delegate: FlowCollector<Any?>,
    val kind: Byte
) : FlowCollector<Any?> {

    /**
     * This constructor always selects kind 10, so the delegate receives profiles built from
     * preference snapshots; the repository argument is not stored.
     */
    constructor(delegate: FlowCollector<Any?>, profileRepository: ProfileRepository) : this(delegate, 10)

    override suspend fun emit(value: Any?) {
        // Each branch casts before emitting, so a value of the wrong type throws
        // ClassCastException and nothing reaches the delegate.
        when (kind) {
            0.toByte() -> {
                // A success is unwrapped and forwarded. A failure rethrows its cause, which ends
                // collection. The loading, empty and failure-state cases raise
                // IllegalStateException through error.
                when (val r = value as ResultWrapper2<*>) {
                    is SuccessResult -> delegate.emit(r.value)
                    is FailureResult -> throw r.cause
                    is LoadingResult,
                    is EmptyResult,
                    is FailureState2 -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            1.toByte() -> {
                val ps = value as PreferenceEditor
                // A missing key emits false here, while branches 2 and 3 fall back to true.
                delegate.emit(ps[BooleanPreferenceKeys.flagOffByDefault] ?: false)
            }
            2.toByte() -> {
                val ps = value as PreferenceEditor
                delegate.emit(ps[BooleanPreferenceKeys.flagOnByDefault] ?: true)
            }
            3.toByte() -> {
                val ps = value as PreferenceEditor
                delegate.emit(ps[BooleanPreferenceKeys.otherFlagOnByDefault] ?: true)
            }
            4.toByte() -> {
                val ps = value as PreferenceEditor
                delegate.emit(ps[PreferenceKeys.setKey] ?: PreferenceKeys.defaultSetValue)
            }
            5.toByte() -> {
                val success = value as ValueWrapper
                delegate.emit((success as? ContentWrapper)?.content)
            }
            6.toByte() -> {
                val track = value as TrackStatus
                // Only IDs carrying the "yt:" prefix survive, with the prefix stripped. For
                // example, "yt:abc" emits "abc", while "local7" or a null ID emits null.
                delegate.emit(track.trackId?.takeIf { it.startsWith("yt:") }?.removePrefix("yt:"))
            }
            7.toByte() -> {
                val track = value as TrackStatus
                delegate.emit(track.id)
            }
            8.toByte() -> {
                // A null row emits null instead of a pair.
                val row = value as IdPair?
                delegate.emit(row?.let { it.first to it.second })
            }
            9.toByte() -> {
                val track = value as TrackStatus
                val trackId = track.trackId
                val albumId = track.albumId
                delegate.emit(
                    if (trackId != null && trackId.startsWith("yt:") && albumId > 0L) {
                        Triple(trackId, track.title, track.albumName to albumId)
                    } else {
                        null
                    }
                )
            }
            10.toByte() -> {
                val ps = value as PreferenceEditor
                delegate.emit(ProfileRepository.fromPreferences(ps))
            }
            11.toByte() -> {
                val s = value as PreferenceEditor
                val idsRaw = s[SettingsKeys.trackIdsKey] ?: ""
                val trackIds = if (idsRaw.isBlank()) {
                    emptyList()
                } else {
                    // The IDs are split on commas and trimmed, and unparsable parts are dropped:
                    // "3, x,7" gives [3, 7]. A blank string short-circuits to an empty list.
                    idsRaw.split(",").mapNotNull { it.trim().toLongOrNull() }
                }
                // Album IDs are newline-separated with blank lines removed. Absent numeric and
                // flag keys default to 0 and false.
                delegate.emit(
                    SavedPlaybackState(
                        trackIds = trackIds,
                        currentIndex = s[SettingsKeys.currentIndexKey] ?: 0,
                        positionMs = s[SettingsKeys.positionMsKey] ?: 0L,
                        isShuffled = s[SettingsKeys.shuffledKey] ?: false,
                        repeatAll = s[SettingsKeys.repeatAllKey] ?: false,
                        selectedIntAlbumId = s[SettingsKeys.selectedIntAlbumIdKey] ?: 0L,
                        selectedAlbumIds = (s[SettingsKeys.selectedAlbumIdsKey] ?: "")
                            .split('\n')
                            .filter { it.isNotBlank() },
                    ),
                )
            }
            12.toByte() -> {
                val s = value as PreferenceEditor
                // NaN and infinite values fall back to the defaults, and finite values are
                // clamped. A fraction of 1.4 becomes 1.0 and a threshold of 2 becomes 4. Missing
                // keys give 0.85 and 12.
                delegate.emit(
                    PlayerSettings(
                        isFullscreen = s[PlayerSettingKeys.fullscreenKey] ?: false,
                        fullscreenVideoHeightFraction =
                            s[PlayerSettingKeys.videoHeightFractionKey]
                                ?.takeIf { it.isFinite() }
                                ?.coerceIn(0f, 1f)
                                ?: 0.85f,
                        zoomCollapseThresholdPercent =
                            s[PlayerSettingKeys.zoomCollapseThresholdKey]
                                ?.takeIf { it.isFinite() }
                                ?.coerceIn(4f, 30f)
                                ?: 12f,
                    )
                )
            }
            13.toByte() -> {
                val s = value as PreferenceEditor
                delegate.emit(s[ModeKeys.modeKey] ?: "classic")
            }
            14.toByte() -> {
                val s = value as PreferenceEditor
                // Entries that are not valid longs are skipped, and toSet collapses duplicates
                // such as "05" and "5" into one value.
                val raw = s[ModeKeys.selectedIdsKey] ?: emptySet<String>()
                delegate.emit(
                    raw.mapNotNull { it.toLongOrNull() }.toSet()
                )
            }
            15.toByte() -> {
                // The list cast is unchecked, so a wrong element type only fails once the mapper
                // touches that element.
                val s = value as List<EpisodeDto>
                delegate.emit(
                    s.map { dto -> EpisodeMapper.toModel(dto) }
                )
            }
            else -> {
                // Every kind outside 0 to 15 lands here, not only 16.
                val s = value as List<WorkInfoSnapshot>
                delegate.emit(s.map { snap -> snap.toWorkInfo() })
            }
        }
    }
}
