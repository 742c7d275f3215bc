/*
 * Adapts one upstream flow for another collector: each value is cast to the type its byte `kind`
 * expects, reduced to a derived value, and passed to the wrapped collector. The kind is fixed when
 * the mapper is built, so one instance always applies the same conversion. Each call to `emit`
 * forwards exactly one value, which may be null. Kinds 0 through 17 have their own branches, and
 * any other kind takes the work-snapshot branch.
 */
package unnamed

import com.garmetix.plugin.api.PodcastShow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts each emitted value according to [kind] and forwards the result to [collector].
 */
class PodcastFlowMapper(
    private val collector: FlowCollector<Any?>,
    private val kind: Byte,
): FlowCollector<Any?> {

    /**
     * If the value does not match the type this kind expects, the cast throws ClassCastException
     * before anything reaches the collector.
     */
    override suspend fun emit(value: Any?) {

        when(kind) {
            0.toByte() -> {
                // Only a ConnectedState produces a Peer; a null value or any other event emits
                // null. The peer counts as available unless its path goes through a Server source.
                val peer = when (val state = value as ConnectionEvent?) {
                    is ConnectedState -> {
                        val friend = state.friend
                        Peer(
                            friendId = friend.id,
                            name = friend.name,
                            available = state.path.type != SourceType.Server,
                            talkAllowed = "talk" in state.friendCaps,
                        )
                    }
                    else -> null
                }
                collector.emit(peer)
            }
            1.toByte() -> {
                val entity = value as LyricsEntity?
                collector.emit(entity?.plainText)
            }
            2.toByte() -> {
                val entity = value as LyricsEntity?
                collector.emit(entity?.syncedLrc)
            }
            // A null row forwards null rather than throwing.
            3.toByte() -> {
                val row = value as Track4?
                collector.emit(row?.contentHash)
            }
            4.toByte() -> {
                val row = value as Track4?
                collector.emit(row?.contentHash)
            }
            5.toByte() -> {
                val dtos = value as List<EpisodeDto>
                collector.emit(dtos.map { EpisodeMapper.toEpisode(it) })
            }
            6.toByte() -> {
                val view = value as CatalogViewState
                collector.emit(view.installed.any { it.enabled && "podcasts" in it.manifest.capabilities })
            }
            7.toByte() -> {
                val records = value as List<DownloadRecord>
                // A record is skipped if it has no tag starting with "podcast-key:" or if its
                // state is Canceled. The key is the rest of the tag, so "podcast-key:abc" gives
                // "abc". When two records share a key, the later one overwrites the earlier.
                val downloadStates = buildMap {
                    records.forEach { record ->
                        val key = record.tags.firstOrNull { it.startsWith("podcast-key:") }?.removePrefix("podcast-key:") ?: return@forEach
                        val state = when(record.state) {
                            DownloadState.Queued -> QueuedState
                            DownloadState.Running -> {
                                // A missing or non-Float "progress" entry falls back to 0f, so a
                                // running download always reports a progress value.
                                val progress = record.progress.values["progress"] as? Float ?: 0f
                                ProgressState(progress)
                            }
                            DownloadState.Completed -> CompletedState
                            DownloadState.Failed -> FailedState(record.output.getString("reason") ?: "Download failed")
                            // Blocked downloads are shown the same as queued ones.
                            DownloadState.Blocked -> QueuedState
                            DownloadState.Canceled -> return@forEach
                        }
                        put(key, state)
                    }
                }
                collector.emit(downloadStates)
            }
            8.toByte() -> {
                val schedules = value as List<PodcastFollowEntity>
                collector.emit(schedules.map {
                    PluginPodcastShow(it.pluginId, PodcastShow(
                        id = it.showId,
                        title = it.title,
                        publisher = it.author,
                        imageUrl = it.artworkUrl,
                        feedUrl = it.feedUrl,
                    )
                )})
            }
            9.toByte() -> {
                val entities = value as List<PodcastEpisodeEntity>
                collector.emit(entities.map { PodcastRepository.toEpisodeRecord(it) to it.positionMs })
            }
            10.toByte()-> {
                val entities = value as List<PodcastEpisodeEntity>
                // Entities are keyed by `key`, so a later duplicate replaces an earlier one. An
                // episode counts as downloaded only while its contentHash is non-null.
                val latestEpisodes = buildMap {
                    entities.forEach { entity ->
                        put(entity.key, EpisodeState(
                            positionMs = entity.positionMs,
                            durationMs = entity.durationMs,
                            finished = entity.finished,
                            downloaded = entity.contentHash != null
                        ))
                    }
                }
                collector.emit(latestEpisodes)
            }
            11.toByte() -> {
                val flow = value as List<Any?>
                // `last()` throws NoSuchElementException on an empty list, so this kind needs at
                // least one element.
                collector.emit(flow.last())
            }
            12.toByte() -> {
                val schedules = value as List<PluginPodcastShow>
                // Collecting into a set removes duplicates, so a plugin with several followed
                // shows appears once.
                collector.emit(schedules.map { it.pluginId }.toSet())
            }
            13.toByte() -> {
                val nowPlaying = value as NowPlaying
                collector.emit(nowPlaying.podcastKey)
            }
            14.toByte() -> {
                val nowPlaying = value as NowPlaying
                collector.emit(nowPlaying.durationMs)
            }
            15.toByte() -> {
                // Newlines become spaces before splitting, so sentences broken across lines are
                // joined first. The output then holds one sentence per line.
                val result = value as String?
                collector.emit(result?.replace('\n', ' ')?.splitSentences()?.joinToString("\n"))
            }
            16.toByte() -> {
                val dto = value as EpisodeDto?
                collector.emit(dto?.let { EpisodeMapper.toEpisode(it) })
            }
            17.toByte() -> {
                val dtos = value as List<EpisodeDto>
                collector.emit(dtos.map { EpisodeMapper.toEpisode(it) })
            }
            else -> {
                // Only the first snapshot is converted; an empty list emits null.
                val infos = value as List<WorkInfoSnapshot>
                collector.emit(infos.firstOrNull()?.toWorkInfo())
            }
        }
    }

    /**
     * The repository argument is ignored; this overload only delegates collector and kind to the
     * primary constructor.
     */
    constructor(
        collector: FlowCollector<Any?>,
        repository: PodcastRepository,
        kind: Byte,
    ) : this(collector, kind)
}
