package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A page of the library screens, under its title: one of their levels, or a song's "Add to Playlist" ([SaveTo]). */
sealed interface MenuPage {
    val title: String
}

/** One level of a library screen; back steps to the level before it, then to the home menu. */
private sealed interface LibraryLevel : MenuPage {
    data class Entry(val name: String) : LibraryLevel { override val title get() = name }
    data class Group(override val title: String, val songs: List<EpisodeDto>) : LibraryLevel
    data class Playlist(val entity: PlaylistEntity) : LibraryLevel { override val title get() = entity.name }
    /** The name field for a new playlist (no [entity]; it starts with [songs]) or a renamed one. */
    data class Name(val entity: PlaylistEntity?, val songs: List<EpisodeDto> = emptyList()) : LibraryLevel {
        override val title get() = if (entity == null) "New playlist" else "Rename playlist"
    }
    /** A song's menu: play its list from it, or add it to a playlist. */
    data class Song(val songs: List<EpisodeDto>, val index: Int) : LibraryLevel { override val title get() = songs[index].title }
}

/** A row of a screen panel: its text and what a tap does. */
private class PanelRow(val label: String, val onClick: () -> Unit)

/**
 * The library screens the home menu opens (Music, Playlists, Artists, Albums, Songs, Favorites,
 * Search, About): the skin's screen panel, a header and a list, in the home menu's style.
 */
@Composable
internal fun LibraryScreen(viewModel: MainViewModel, skin: IpodSkin, entry: String) {
    val stack = remember(entry) { mutableStateListOf<MenuPage>(LibraryLevel.Entry(entry)) }
    BackHandler(stack.size > 1) { stack.removeAt(stack.lastIndex) }
    val scope = rememberCoroutineScope()
    // A page opened from here is a later action that went through: the message given before it is stale.
    val open = { level: MenuPage -> stack.add(level); viewModel.message.value = null }
    val back = { stack.removeAt(stack.lastIndex); Unit }
    when (val level = stack.last()) {
        is LibraryLevel.Entry -> when (level.name) {
            "Music" -> Panel(viewModel, skin, "Music", listOf("Playlists", "Artists", "Albums", "Genres", "Songs").map { PanelRow(it) { open(LibraryLevel.Entry(it)) } } + PanelRow("YouTube") { viewModel.open(YouTubeDestination) }) // youtube
            "Playlists" -> {
                val lists by remember { viewModel.shown(viewModel.playlists.playlists(), emptyList()) }.collectAsState()
                Panel(viewModel, skin, "Playlists", listOf(PanelRow("New playlist…") { open(LibraryLevel.Name(null)) }) +
                    lists.map { PanelRow(it.name) { open(LibraryLevel.Playlist(it)) } })
            }
            "Artists", "Albums", "Genres" -> {
                val groups by remember(level.name) {
                    viewModel.shown(when (level.name) { "Artists" -> viewModel.library.artists(); "Albums" -> viewModel.library.albums(); else -> viewModel.library.genres() }, emptyMap())
                }.collectAsState()
                Panel(viewModel, skin, level.name, groups.map { (name, songs) -> PanelRow(name) { open(LibraryLevel.Group(name, songs)) } })
            }
            "Songs" -> {
                val songs by remember { viewModel.shown(viewModel.library.search(""), emptyList()) }.collectAsState()
                Panel(viewModel, skin, "Songs", songRows(songs, open))
            }
            "Favorites" -> {
                val songs by remember { viewModel.shown(viewModel.library.favourites(viewModel.settingsRepository.favoriteIdsFlow), emptyList()) }.collectAsState()
                Panel(viewModel, skin, "Favorites", songRows(songs, open))
            }
            "Search" -> Search(viewModel, skin, open)
            else -> About(viewModel, skin)
        }
        is LibraryLevel.Group -> Panel(viewModel, skin, level.title, songRows(level.songs, open))
        is LibraryLevel.Playlist -> {
            val songs by remember(level.entity.id) { viewModel.shown(viewModel.playlists.tracks(level.entity.id), emptyList()) }.collectAsState()
            val deleting = remember(level) { mutableStateOf(false) }
            Panel(viewModel, skin, level.entity.name, listOfNotNull(
                PanelRow("Play") { playShown(viewModel, songs) }.takeIf { songs.isNotEmpty() },
                PanelRow("Rename playlist") { open(LibraryLevel.Name(level.entity)) },
                PanelRow("Delete playlist") { if (!deleting.value) { deleting.value = true; scope.launch { viewModel.playlists.delete(level.entity.id); back() } } },
            ) + songRows(songs, open))
        }
        is LibraryLevel.Song -> Panel(viewModel, skin, level.title, listOf(
            PanelRow("Play") { playShown(viewModel, level.songs, level.index) },
            PanelRow("Add to playlist") { open(SaveTo(level.songs[level.index], level)) },
        ))
        // "Add to Playlist": first a row that starts a new one with the song, then the lists; either returns past the song's menu.
        is SaveTo -> {
            val lists by remember { viewModel.shown(viewModel.playlists.playlists(), emptyList()) }.collectAsState()
            val adding = remember(level) { mutableStateOf(false) }
            Panel(viewModel, skin, level.title, listOf(PanelRow("New playlist…") { open(LibraryLevel.Name(null, listOf(level.song))) }) +
                lists.map { PanelRow(it.name) { if (!adding.value) { adding.value = true; scope.launch { viewModel.addToPlaylist(it, level.song); back(); back() } } } })
        }
        is LibraryLevel.Name -> NameField(viewModel, skin, level, scope) { name ->
            // After a rename the playlist's level shows the new name; after a create, the list (from a song's menu, its list).
            back()
            if (level.entity != null) { back(); open(LibraryLevel.Playlist(level.entity.copy(name = name.trim()))) }
            else if (level.songs.isNotEmpty()) { back(); back() }
        }
    }
}

/** Songs as rows; a tap opens the song's menu. */
private fun songRows(songs: List<EpisodeDto>, open: (MenuPage) -> Unit) =
    songs.mapIndexed { i, song -> PanelRow(song.title) { open(LibraryLevel.Song(songs, i)) } }

/** Plays [songs] from [start], then shows Now Playing (as Shuffle does). */
private fun playShown(viewModel: MainViewModel, songs: List<EpisodeDto>, start: Int = 0) {
    if (viewModel.play(songs, start)) viewModel.open(MenuDestination("Now Playing"))
}

@Composable
private fun Search(viewModel: MainViewModel, skin: IpodSkin, open: (MenuPage) -> Unit) {
    val query = remember { mutableStateOf("") }
    val results by remember(query.value) { viewModel.shown(viewModel.library.search(query.value), emptyList()) }.collectAsState()
    Panel(viewModel, skin, "Search", if (query.value.isBlank()) emptyList() else songRows(results, open)) {
        Field(skin, query.value) { query.value = it }
    }
}

@Composable
private fun NameField(viewModel: MainViewModel, skin: IpodSkin, level: LibraryLevel.Name, scope: CoroutineScope, saved: (String) -> Unit) {
    val name = remember { mutableStateOf(level.entity?.name ?: "") }
    val saving = remember { mutableStateOf(false) }
    val save = PanelRow("Save") {
        if (!saving.value) { saving.value = true; scope.launch {
            val done = if (level.entity == null) viewModel.createPlaylist(name.value, level.songs) != null else viewModel.renamePlaylist(level.entity.id, name.value)
            if (done) saved(name.value) else saving.value = false
        } }
    }
    Panel(viewModel, skin, level.title, listOf(save)) {
        Field(skin, name.value) { name.value = it; viewModel.message.value = null }
    }
}

@Composable
private fun About(viewModel: MainViewModel, skin: IpodSkin) {
    val context = LocalContext.current
    val version = remember { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() }
    val label = remember { context.applicationInfo.loadLabel(context.packageManager).toString() }
    Panel(viewModel, skin, "About", listOfNotNull(PanelRow(label) {}, version?.let { PanelRow("Version $it") {} }))
}

@Composable
private fun Field(skin: IpodSkin, value: String, onChange: (String) -> Unit) {
    BasicTextField(
        value, onChange,
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).background(skin.raised).padding(10.dp),
        textStyle = TextStyle(color = skin.textPrimary, fontSize = 17.sp), singleLine = true, cursorBrush = SolidColor(skin.textPrimary),
    )
}

/** The screen panel: the skinned card with a header, an optional field, the rows and the message. */
@Composable
private fun Panel(viewModel: MainViewModel, skin: IpodSkin, title: String, rows: List<PanelRow>, top: @Composable () -> Unit = {}) {
    val message by viewModel.message.collectAsState()
    Column(StartScreenCalls.skinned(Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 10.dp), skin, 20f)) {
        Text(title, Modifier.fillMaxWidth().background(skin.panel).padding(12.dp), color = skin.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        top()
        message?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = skin.textSecondary, fontSize = 14.sp) }
        LazyColumn(Modifier.fillMaxWidth()) {
            items(rows) { row ->
                Text(row.label, Modifier.fillMaxWidth().clickable(onClick = row.onClick).padding(horizontal = 16.dp, vertical = 10.dp), color = skin.textPrimary, fontSize = 17.sp)
            }
        }
    }
}

/** Shuffle: plays every song in a random order, then shows Now Playing; otherwise says why here. */
@Composable
internal fun ShuffleScreen(viewModel: MainViewModel, skin: IpodSkin) {
    LaunchedEffect(Unit) { if (viewModel.shuffle()) viewModel.open(MenuDestination("Now Playing")) }
    Panel(viewModel, skin, "Shuffle", emptyList())
}
