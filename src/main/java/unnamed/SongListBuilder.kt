/*
 * Builds the HomeRow lists, aliased Entry, that two screens show. buildFriendsList assembles the
 * friends screen from friends, knocks, unread summaries, session state, two option flags and the
 * user's name. buildSongRows picks rows by Route: home rows, a filtered song library, play choices
 * or YouTube results. Both take the same pair of the friend's library, null until it arrives, and
 * the user's own songs.
 */
package unnamed

import java.util.Locale
import unnamed.HomeRow as Entry
import unnamed.SearchState as YouTubeResults
import unnamed.SessionState as CallState

// Rows of the friends screen: the connected friend's libraries, pending
// knocks, the friend list and the settings entries.
internal fun buildFriendsList(
    row: Triple<List<ActionCallbacks>, List<FriendEntry>, Map<String, Summary>>,
    ua: CallState?,
    opt: Pair<Boolean, Boolean>,
    row2: Pair<List<Song>?, List<Song>>,
    n: String,
) = row.run {
    // since holds the friends as ActionCallbacks, knocks the pending FriendEntry items, and unread
    // each friend's Summary keyed by friend id.
    val (since, knocks, unread) = row
    // The first flag drives the "Share my library" row and the second the "Songs from YouTube"
    // row.
    val sharing = opt.first
    val ytRaw = opt.second
    // A null peerLib shows "Arriving…", while an empty one means the friend shares nothing.
    val (peerLib, mine) = row2
    // Friends who are knocking get their own row and are left out of the list below.
    val friendIds = knocks.map { it.friend.id }.toSet()
    // Row order is fixed: session rows, then knocks, then friends, then the settings rows.
    buildList {
        // The three session rows exist only while ua is a ConnectedState and are skipped
        // otherwise.
        if (ua is ConnectedState) {
            val name = ua.friend.name
            // The action is NoIcon while the friend's library is null or empty, so that row opens
            // nothing.
            add(
                Entry(
                    "their-songs",
                    "$name's songs",
                    when {
                        peerLib == null -> "Arriving…"
                        peerLib.isEmpty() -> "$name isn't sharing their library"
                        else -> "${peerLib.size} songs. Pick one to play together"
                    },
                    action = if (peerLib.isNullOrEmpty()) NoIcon else OpenSongs(true),
                ),
            )
            add(
                Entry(
                    "my-songs",
                    "My songs",
                    "${mine.size} songs. Play one of yours for you both",
                    action = OpenSongs(false),
                ),
            )
            add(
                Entry(
                    "youtube",
                    "YouTube",
                    "Search, and play anything for you both",
                    action = SearchAction,
                ),
            )
        }
        // Each knock adds one "knock-<id>" row whose action joins that friend.
        for (k in knocks) {
            add(
                Entry(
                    "knock-${k.friend.id}", "${k.friend.name} wants to listen together",
                    "Tap to join", "Join", action = Join(k.friend),
                ),
            )
        }
        // Friends sort by unread count, descending, then by most recent lastConnectedAt. A friend
        // missing from unread counts as 0. Example: A with 3 unread, then B and C with none but
        // lastConnectedAt 200 and 100, gives A, B, C.
        for (f in since.sortedWith(
            compareByDescending<ActionCallbacks> { unread[it.id]?.unread ?: 0 }
                .thenByDescending { it.lastConnectedAt },
        )) {
            // Skipping knocking friends keeps a friend from appearing twice.
            if (f.id in friendIds) continue
            val u = unread[f.id]
            // The subtitle prefers the last message, then the time since listening together. A
            // lastConnectedAt of 0 means never. The badge hides at zero and caps at "99+".
            add(
                Entry(
                    "friend-${f.id}", f.name,
                    sub = u?.last?.let { m ->
                        "${if (m.outgoing) "You: " else ""}${m.text().replace('\n', ' ')}"
                    } ?: if (f.lastConnectedAt != 0L) {
                        // The integer division truncates to whole days: 36 hours gives 1,
                        // "yesterday". A future timestamp gives a negative count and reads
                        // "today".
                        val days = (System.currentTimeMillis() - f.lastConnectedAt) / 86_400_000
                        when {
                            days < 1 -> "Listened together today"
                            days < 2 -> "Listened together yesterday"
                            // This covers 2 to 29 days. From 30 days on, the subtitle falls back
                            // to "Listen together".
                            days < 30 -> "Listened together $days days ago"
                            else -> "Listen together"
                        }
                    } else "Listen together",
                    value = (u?.unread ?: 0).takeIf { it > 0 }?.let { if (it > 99) "99+" else "$it" },
                    action = OpenChat(f),
                ),
            )
        }
        // Every row from here on is added in every state.
        add(
            Entry(
                "invite",
                "Invite a friend",
                "Share a link. It works once.",
                action = InviteLinkAction,
            ),
        )
        add(
            Entry(
                "invite-qr",
                "Show an invite QR",
                "Your friend points their camera at it",
                action = InviteQrAction,
            ),
        )
        add(
            Entry(
                "show-code",
                "Pair with a code",
                "For a friend right beside you",
                action = PairCodeAction,
            ),
        )
        add(
            Entry(
                "enter-code",
                "Enter a code",
                "From a friend's screen",
                action = EnterCodeAction,
            ),
        )
        // The subtitle shows the current name n.
        add(Entry("rename", "Your name", n, action = RenameAction))
        add(
            Entry(
                "log",
                "Share Co. log",
                "What happened in recent sessions, to send when something went wrong",
                action = LogAction,
            ),
        )
        // The value column mirrors the sharing flag as "On" or "Off".
        add(
            Entry(
                "share",
                "Share my library",
                if (sharing) {
                    "On: friends can browse and play your songs while you listen together"
                } else {
                    "Off: only what you play is sent"
                },
                value = if (sharing) "On" else "Off",
                action = ShareLibraryAction,
            ),
        )
        // Like the sharing row, its subtitle and value follow ytRaw.
        add(
            Entry(
                "via-youtube",
                "Songs from YouTube",
                if (ytRaw) {
                    "On: a song your friend lacks streams from YouTube when it has that very " +
                        "recording -- faster than sending it"
                } else {
                    "Off: songs your friend lacks are sent to them"
                },
                value = if (ytRaw) "On" else "Off",
                action = YouTubeSongsAction,
            ),
        )
    }
}

/**
 * Returns the rows for route. Routes not matched below give an empty list.
 */
internal fun buildSongRows(
    route: Route,
    songs: List<Entry>,
    row: Pair<List<Song>?, List<Song>>,
    query: String,
    results: YouTubeResults,
): List<Entry> {
    val (peerLib, mine) = row

    return when (route) {
        // The home rows are passed through as they are.
        HomeDestination.HOME -> songs
        is SongsSection -> {
            val their = route.theirs
            // Browsing the friend's library before it arrives gives an empty list.
            val list = if (their) peerLib ?: emptyList() else mine
            // While browsing the friend's library, my own song ids mark what I already have.
            val have: Set<String> = if (their) {
                // Only the friend's list gets check marks, so only then is the set of my own ids
                // built.
                mine.mapTo(HashSet()) { it.id }
            } else {
                emptySet()
            }
            // The query splits into lowercase words, all of which must appear in "title artist". "
            // Beatles  Help " gives [beatles, help]. A blank query gives no words, so every song
            // passes.
            val words = query.trim().lowercase(Locale.ROOT).split(' ').filter { it.isNotEmpty() }
            // As a sequence, filtering stops once 2000 matches are taken, so at most 2000 rows are
            // built.
            list.asSequence()
                .filter { song ->
                    words.all { w -> "${song.title} ${song.artist}".lowercase(Locale.ROOT).contains(w) }
                }
                .take(2000)
                .map { song ->
                    Entry(
                        "song-${song.id}", song.title, song.artist,
                        value = if (song.id in have) "✓" else null,
                        action = OpenSong(song),
                    )
                }
                .toList()
        }
        is PlaySong -> {
            // One song gives two rows that differ only in PlaySongEvent's now flag.
            val entry = route.song
            buildList {
                add(Entry("now", "Play now", "For you both, from the start", action = PlaySongEvent(entry, now = true)))
                add(Entry("next", "Play next", "After this song", action = PlaySongEvent(entry, now = false)))
            }
        }
        // Each search result becomes a row. Its duration is truncated to whole seconds.
        HostSentinel -> results.results.map { t ->
            val secs = t.durationMs / 1000
            // From one hour up, the format is h:mm:ss: 3,725,000 ms gives "1:02:05". Otherwise it
            // is m:ss: 245,000 ms gives "4:05".
            val dur = if (secs >= 3600) {
                String.format("%d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60)
            } else String.format("%d:%02d", secs / 60, secs % 60)
            // A blank channel is dropped from the subtitle. Tapping opens a Song with a
            // "yt:"-prefixed id, and tag carries a thumbnail image URL built from the video id.
            Entry(
                stableId = "yt-${t.id}", title = t.title,
                sub = listOf(t.channel, dur).filter { it.isNotBlank() }.joinToString(" · "),
                action = OpenSong(Song(t.durationMs, "yt:${t.id}", t.title, t.channel, "YouTube")),
                tag = "https://i.ytimg.com/vi/${t.id}/hqdefault.jpg",
            )
        }
        else -> emptyList()
    }
}
