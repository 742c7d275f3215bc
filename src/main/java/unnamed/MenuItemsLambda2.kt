/*
 * Builds one menu screen from a screen triple (destination, search state, label) and a library
 * triple, of which only the playlists and radio flag are read. A when on the destination picks the
 * entries, mostly through buildMenuItem, with keys that carry a kind prefix and an id or position.
 * On the edit screen each song gets a remove row, and the delete row's subtitle becomes a
 * confirmation prompt while pendingDeleteId equals that playlist's id. The entries go back wrapped
 * with the unchanged inputs.
 */
package unnamed

import unnamed.YoutubeRadioViewModel.Companion.formatCount
import unnamed.YoutubeRadioViewModel.Companion.formatDuration

import unnamed.EntryKind as MenuItemKind
import unnamed.MusicScreen as PlaylistSource
import unnamed.MusicScreen.Detail as Playlist
import unnamed.MusicScreen.EditPlaylist as PlaylistEditState
import unnamed.MusicScreen.Home as SearchRequested
import unnamed.MusicScreen.NewPlaylist as BlankPlaylist
import unnamed.MusicScreen.Playlists as PlaylistsListState
import unnamed.MusicScreen.SaveTo as SaveOptions
import unnamed.MusicScreen.ViewVideo as VideoEntry
import unnamed.MusicScreenMenu as MenuScreenState
import unnamed.Playlist2 as PlaylistSong
import unnamed.VoiceEntry as MenuItem

/** Builds the menu screen state: the entries the current screen shows, next to the state they came from. */
internal fun YoutubeRadioViewModel.menuItems(
    screen: Triple<PlaylistSource, SearchState, String?>,
    library: Triple<List<PlaylistSong>, Boolean, *>,
    previousBackBehaviorKey: String,
): MenuScreenState {
    // The label is not read here and goes to the result unchanged.
    val (home, search, label) = screen
    // The third element of the library triple is ignored.
    val (playlist, radioOn) = library
    val items = when (home) {

        // The menu with playlists and radio, or the search results once there is a query.
        SearchRequested -> {
            // A blank query, including one of only spaces, still shows the two fixed rows. With no
            // playlists, the first row's subtitle is the prompt text instead of a count.
            if (search.query.isBlank()) {
                listOf(
                    buildMenuItem(
                        "playlists", "Playlists",
                        playlist.takeIf { it.isNotEmpty() }?.let { "${formatCount(it.size, "playlist")}" }
                            ?: "Keep the songs you find",
                    ),
                    if (radioOn) buildMenuItem(
                        "radio", "Radio: On", "Songs like the one you play keep playing"
                    ) else buildMenuItem(
                        "radio", "Radio: Off", "Play just the songs you choose"
                    ),
                )
            } else search.results.map { candidate ->
                buildMenuItem(
                    "yt-${candidate.id}",
                    candidate.title,
                    listOf(candidate.channel, formatDuration(candidate.durationMs))
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    imageUrl = "https://i.ytimg.com/vi/${candidate.id}/hqdefault.jpg",
                )
            }
        }

        // What you do with a song.
        is VideoEntry -> listOf(
            buildMenuItem(
                "now", "Play now",
                if (radioOn) "Then songs like it" else "Then back to what was playing",
            ),
            buildMenuItem("next", "Play next", "After this song"),
            buildMenuItem("save", "Add to playlist", "Keep it for later"),
        )

        // "Add to playlist": first a row that starts a new one, then the lists.
        is SaveOptions -> listOf(
            buildMenuItem("new", "New playlist…", "Name it, and this song starts it")
        ) + playlist.map { list ->
            val already = list.songs.any { it.id == home.track.id }
            // Built directly instead of through buildMenuItem so that it can show a check mark
            // when the song being saved is already in that list, matched by id, and so that it can
            // be a Navigation entry.
            MenuItem(
                key = "to:${list.id}",
                title = list.name,
                subtitle = formatCount(list.songs.size, "song"),
                imageUrl = list.songs.firstOrNull()?.thumbnailUrl,
                trailingText = if (already) "✓" else null,
                kind = MenuItemKind.Navigation,
            )
        }

        is BlankPlaylist -> listOf(
            buildMenuItem("create", "Create \"${nameInput.value.trim().ifBlank { "Playlist" }}\"",
                formatCount(home.tracks.size, "song"))
        )

        // Rows are added in a fixed order: the song playing, the queue, each playlist, then the
        // info row.
        PlaylistsListState -> buildList {
            // The row for the song playing appears only while a track is current.
            val playing = currentTrack()
            if (playing != null) add(
                buildMenuItem(
                    "save-playing", "Add the song playing…", playing.title,
                    imageUrl = playing.thumbnailUrl,
                )
            )
            val queue = queueTracks()
            // A queue of one track gets no row: it takes at least two.
            if (queue.size > 1) add(
                buildMenuItem(
                    "save-queue", "Save the queue as a playlist", formatCount(queue.size, "song"),
                )
            )
            playlist.forEach { list ->
                add(
                    buildMenuItem(
                        "pl:${list.id}", list.name, formatCount(list.songs.size, "song"),
                        imageUrl = list.songs.firstOrNull()?.thumbnailUrl,
                    )
                )
            }
            // isEmpty here asks about the list being built. The info row appears only when there
            // are no playlists and neither earlier row was added, for example with nothing playing
            // and a one-track queue.
            if (playlist.isEmpty() && isEmpty()) add(
                buildMenuItem(
                    "info", "No playlists yet", "Add a song from its page, or save what's playing",
                )
            )
        }

        is Playlist -> playlistStore.findPlaylist(home.id)?.let { list ->
            buildList {
                // Play and Shuffle appear only for a non-empty playlist. An unknown playlist id
                // gives no entries at all.
                if (list.songs.isNotEmpty()) {
                    add(
                        buildMenuItem(
                            "play", "Play",
                            formatCount(list.songs.size, "song") + if (radioOn) ", then songs like them" else "",
                        )
                    )
                    add(
                        buildMenuItem(
                            "shuffle", "Shuffle", "In any order"
                        )
                    )
                }
                // Song keys use the position and not the id, so the same song listed twice still
                // gets distinct keys such as song:0 and song:1.
                list.songs.forEachIndexed { i, song ->
                    add(
                        buildMenuItem(
                            "song:$i", song.title,
                            listOf(song.channel, formatDuration(song.durationMs))
                                .filter { it.isNotBlank() }.joinToString(" · "),
                            imageUrl = song.thumbnailUrl,
                        )
                    )
                }
                // Edit is added even to an empty playlist, so an empty one shows just this row.
                add(
                    buildMenuItem(
                        "edit", "Edit…", "Remove songs, or the playlist"
                    )
                )
            }
        } ?: emptyList()

        is PlaylistEditState -> playlistStore.findPlaylist(home.id)?.let { list ->
            list.songs.map { song ->
                buildMenuItem(
                    "rm:${song.id}", song.title, "Tap to remove",
                    imageUrl = song.thumbnailUrl,
                )
            } + buildMenuItem(
                "delete", "Delete \"${list.name}\"",
                if (pendingDeleteId == list.id) "Tap again to delete it" else formatCount(list.songs.size, "song"),
            )
        } ?: emptyList()
    }
    // The destination, search state and label come back as passed in, with the built entries and
    // the back-behaviour key.
    return MenuScreenState(home, items, search, label, previousBackBehaviorKey)
}
