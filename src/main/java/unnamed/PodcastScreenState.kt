package unnamed

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.garmetix.plugin.api.PodcastEpisode
import com.garmetix.plugin.api.PodcastPage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

// The podcasts tab's screens and UI state, as EpisodePlayerViewModel builds them.

/** A screen of the podcasts tab, with the title its header shows. */
interface LoadAction {
    val title: String

    // media: the name ShowListScreenContent reads the search screen by.
    companion object {
        val Search: LoadAction get() = SearchScreen
    }
}

object HomeScreen : LoadAction {
    override val title = "Podcasts"
}

object SearchScreen : LoadAction {
    override val title = "Search"
}

// media:
/** The shows the listener follows. */
object FollowingScreen : LoadAction {
    override val title = "Following"
}

/** Trending shows, page by page. */
object TrendingScreen : LoadAction {
    override val title = "Trending"
}

// play: the home menu's other rows (DispatchLambda4's "latest", "categories" and "continue").
/** New episodes of the followed shows (EpisodeRepository.fetchInScope). */
object LatestScreen : LoadAction {
    override val title = "Latest"
}

/** The directory's categories; each opens a [Category] of shows. */
object CategoriesScreen : LoadAction {
    override val title = "Categories"
}

/** Started, unfinished episodes, last played first (EpisodeRepository.episodeQuery). */
object ContinueScreen : LoadAction {
    override val title = "Continue Listening"
}

/** A show's page: its episodes, page by page. */
data class ReadyAction(val show: ShowItem) : LoadAction {
    override val title: String get() = show.show.title
}

typealias ShowItem = PluginPodcastShow

/** The search screen's tabs. */
enum class ActionKind { Shows, Episodes, Transcripts }

/**
 * One screen's (or search tab's) loaded pages (EpisodePlayerViewModel's UiState). [page] is 0
 * until the first page arrives.
 */
class ScreenPages {
    val shows = MutableStateFlow<List<ShowItem>>(emptyList())
    val episodes = MutableStateFlow<List<Pair<EpisodeKey, Long?>>>(emptyList())
    val categories = MutableStateFlow<List<com.garmetix.plugin.api.PodcastCategory>>(emptyList())
    val loading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val hasMore = MutableStateFlow(false)
    var page = 0
    var scrollPosition = 0
    var job: Job? = null
}

data class FeedUiState(
    val screen: LoadAction,
    val title: String,
    val items: List<ItemUiState>,
    val loading: Boolean,
    val error: String?,
    val hasMore: Boolean,
    // media: what ShowListScreenContent and the show header read besides.
    val header: FeedHeader? = null,
    val subtitle: String = "",
    val query: String = "",
    val searchTab: ActionKind = ActionKind.Shows,
) {
    val type: LoadAction get() = screen
    val isLoading: Boolean get() = loading
    val message: String? = error

    // play:
    /** Whether the rows are episodes (a tap plays one; each can be downloaded). */
    val listsEpisodes: Boolean
        get() = screen is ReadyAction || screen == LatestScreen || screen == ContinueScreen ||
            (screen == SearchScreen && searchTab != ActionKind.Shows)
}

/** A show page's header (PodcastShowReducer): the show and whether it is followed. */
data class FeedHeader(
    val title: String,
    val author: String,
    val artworkUrl: String?,
    val description: String,
    val episodeCount: Int?,
    val isSubscribed: Boolean,
)

/** A row of the podcasts home menu (MenuItemsLambda). */
data class CategoryItem(val id: String, val title: String, val subtitle: String)

/** A row of a podcast list: a show or an episode. */
data class ItemUiState(
    val id: String,
    val title: String,
    val subtitle: String,
    val artworkUrl: String?,
    val badge: String? = null,
    val progress: Float? = null,
    val details: List<Any> = emptyList(),
    val selected: Boolean = false,
)

/** What the episode rows read: the library, follows, saved episodes, downloads and playback states by key. */
data class Snapshot2(
    val library: List<EpisodeKey>,
    val shows: List<ShowItem>,
    val episodes: List<EpisodeKey>,
    val downloads: Map<String, DownloadState>,
    val metadata: Map<String, EpisodeState>,
)

/** An episode's download job, by podcast key (PodcastDownloadManager.episodeFlow). */
sealed interface DownloadState

object DownloadQueued : DownloadState

data class DownloadProgress(val fraction: Float) : DownloadState

object DownloadDone : DownloadState

/** The playing episode's show ("<plugin>:<show>"), whether it plays, and the episode. */
data class PlayingEpisode(val showId: String, val isPlaying: Boolean, val episode: EpisodeKey)

/** One episode of the playing show: its title and where it stands in the show's first page. */
data class ShowProgress(val title: String, val fraction: Float)

/** The podcast episode the player is on, from the extras [PodcastMediaItems.toMediaItem] stores; null otherwise. */
val PlayerHolder.state: Flow<PlayingEpisode?>
    get() = nowPlayingFlow.map { now ->
        val item = controller?.currentMediaItem ?: return@map null
        val episode = PodcastMediaItems.toEpisode(item) ?: return@map null
        PlayingEpisode("${episode.pluginId}:${episode.info.showId}", now.isPlaying, episode)
    }

/** A show screen's next page of episodes; other screens list no episodes. */
suspend fun PodcastRepository.episodes(screen: LoadAction, page: Int): Result<PodcastPage<EpisodeKey>> =
    if (screen is ReadyAction) listEpisodes(screen.show.key, page) else Result.success(PodcastPage(emptyList(), page, false, 0))

/** The playing [episode] of [show]: its title and where it stands in the show's first page (0 when it is not there). */
suspend fun PodcastRepository.nowPlaying(show: ShowItem, episode: EpisodeKey): ShowProgress {
    val items = listEpisodes(show.key, 1).getOrNull()?.items.orEmpty()
    val i = items.indexOfFirst { it.info.id == episode.info.id }
    return ShowProgress(episode.info.title, if (i < 0) 0f else (i + 1f) / items.size)
}

object PodcastMediaItems {
    /** The media id is "podcast:" plus the episode key; the episode's fields ride in the metadata extras. */
    @JvmStatic
    fun toMediaItem(ref: EpisodeKey): MediaItem {
        val e = ref.info
        val extras = Bundle().apply {
            putString("dyla.podcast.plugin", ref.pluginId)
            putString("dyla.podcast.episode", e.id)
            putString("dyla.podcast.show", e.showId)
            putString("dyla.podcast.show_title", e.showTitle)
            e.durationSec?.let { putInt("dyla.podcast.duration_sec", it) }
            e.sizeBytes?.let { putLong("dyla.podcast.size", it) }
            e.publishedAtMs?.let { putLong("dyla.podcast.published", it) }
            e.artworkUrl?.let { putString("dyla.podcast.artwork", it) }
            putBoolean("dyla.podcast.transcript", e.hasTranscript)
        }
        val metadata = MediaMetadata.Builder()
            .setTitle(e.title).setArtist(e.showTitle).setAlbumTitle(e.showTitle).setAlbumArtist(e.showTitle)
            .setArtworkUri(e.artworkUrl?.let(Uri::parse)).setExtras(extras).build()
        return MediaItem.Builder().setMediaId("podcast:" + ref.key).setUri(e.audioUrl).setMediaMetadata(metadata).build()
    }

    /** The episode [toMediaItem] made [item] from, read back from its extras; null for any other item. */
    @JvmStatic
    fun toEpisode(item: MediaItem): EpisodeKey? {
        if (!item.mediaId.startsWith("podcast:")) return null
        val meta = item.mediaMetadata
        val x = meta.extras ?: return null
        val e = PodcastEpisode(
            x.getString("dyla.podcast.episode") ?: return null, x.getString("dyla.podcast.show").orEmpty(),
            x.getString("dyla.podcast.show_title").orEmpty(), meta.title?.toString().orEmpty(), item.localConfiguration?.uri?.toString().orEmpty(),
            x.getString("dyla.podcast.artwork"), x.getInt("dyla.podcast.duration_sec").takeIf { x.containsKey("dyla.podcast.duration_sec") },
            x.getLong("dyla.podcast.published").takeIf { x.containsKey("dyla.podcast.published") },
            sizeBytes = x.getLong("dyla.podcast.size").takeIf { x.containsKey("dyla.podcast.size") },
            hasTranscript = x.getBoolean("dyla.podcast.transcript"),
        )
        return EpisodeKey(x.getString("dyla.podcast.plugin") ?: return null, e)
    }
}
