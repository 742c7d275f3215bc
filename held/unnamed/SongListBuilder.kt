package unnamed

import java.util.Locale

// Rows of the friends screen: the connected friend's libraries, pending
// knocks, the friend list and the settings entries.
internal fun buildFriendsList(
    row: Triple<List<ActionCallbacks>, List<FriendEntry>, Map<String, Summary>>,
    ua: CallState?,
    opt: Pair<Boolean, Boolean>,
    row2: Pair<List<Song>?, List<Song>>,
    n: String,
) = row.run {
    val (since, knocks, unread) = row
    val sharing = opt.first
    val ytRaw = opt.second
    val (peerLib, mine) = row2
    // Friends who are knocking get their own row and are left out of the list below.
    val friendIds = knocks.map { it.friend.friendId }.toSet()
    buildList {
        if (ua is CallState.Connected) {
            val name = ua.friend.name
            add(
                Entry(
                    "their-songs",
                    "$name's songs",
                    when {
                        // Null means the friend's library hasn't arrived yet, and empty means they
                        // share none. Neither case gets a toggle.
                        peerLib == null -> "Arriving…"
                        peerLib.isEmpty() -> "$name isn't sharing their library"
                        else -> "${peerLib.size} songs. Pick one to play together"
                    },
                    action = if (peerLib.isNullOrEmpty()) Entry.NoIcon else Entry.ToggleAction(true),
                ),
            )
            add(
                Entry(
                    "my-songs",
                    "My songs",
                    "${mine.size} songs. Play one of yours for you both",
                    action = Entry.ToggleAction(false),
                ),
            )
            add(
                Entry(
                    "youtube",
                    "YouTube",
                    "Search, and play anything for you both",
                    action = Entry.SearchAction,
                ),
            )
        }
        for (k in knocks) {
            add(
                Entry(
                    "knock-${k.friend.friendId}", "${k.friend.name} wants to listen together",
                    "Tap to join", "Join", action = Entry.Join(k.friend),
                ),
            )
        }
        // Most unread first, then most recently together. A friend with no summary counts as zero
        // unread.
        for (f in since.sortedWith(
            compareByDescending<ActionCallbacks> { unread[it.friendId]?.unread ?: 0 }
                .thenByDescending { it.lastTogetherMs },
        )) {
            if (f.friendId in friendIds) continue
            val u = unread[f.friendId]
            // The subtitle prefers the last message, then the time since listening together. A
            // lastTogetherMs of 0 means never. The badge hides at zero and caps at "99+".
            add(
                Entry(
                    "friend-${f.friendId}", f.name,
                    sub = u?.last?.let { m ->
                        "${if (m.fromMe) "You: " else ""}${m.text().replace('\n', ' ')}"
                    } ?: if (f.lastTogetherMs != 0L) {
                        // This counts whole 24-hour periods, not calendar days: 36 hours ago gives
                        // 1, so "yesterday".
                        val days = (System.currentTimeMillis() - f.lastTogetherMs) / 86_400_000
                        when {
                            days < 1 -> "Listened together today"
                            days < 2 -> "Listened together yesterday"
                            days < 30 -> "Listened together $days days ago"
                            else -> "Listen together"
                        }
                    } else "Listen together",
                    value = (u?.unread ?: 0).takeIf { it > 0 }?.let { if (it > 99) "99+" else "$it" },
                    action = Entry.OpenChat(f),
                ),
            )
        }
        // The settings rows follow in a fixed order, whether or not a call is connected.
        add(
            Entry(
                "invite",
                "Invite a friend",
                "Share a link. It works once.",
                action = Entry.InviteLinkAction,
            ),
        )
        add(
            Entry(
                "invite-qr",
                "Show an invite QR",
                "Your friend points their camera at it",
                action = Entry.InviteQrAction,
            ),
        )
        add(
            Entry(
                "show-code",
                "Pair with a code",
                "For a friend right beside you",
                action = Entry.PairCodeAction,
            ),
        )
        add(
            Entry(
                "enter-code",
                "Enter a code",
                "From a friend's screen",
                action = Entry.EnterCodeAction,
            ),
        )
        // The current name n shows as the subtitle.
        add(Entry("rename", "Your name", n, action = Entry.RenameAction))
        add(
            Entry(
                "log",
                "Share Co. log",
                "What happened in recent sessions, to send when something went wrong",
                action = Entry.LogAction,
            ),
        )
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
                action = Entry.ShareLibraryAction,
            ),
        )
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
                action = Entry.YouTubeSongsAction,
            ),
        )
    }
}

internal fun buildSongRows(
    route: SongsRoute,
    songs: List<Entry>,
    row: Pair<List<Song>?, List<Song>>,
    query: String,
    results: YouTubeResults,
): List<Entry> {
    val (peerLib, mine) = row

    return when (route) {
        // The home rows are passed through as they are.
        SongsRoute.Home -> songs
        is SongsRoute.Songs -> {
            val their = route.theirs
            // A friend's library that hasn't arrived yet lists as empty.
            val list = if (their) peerLib ?: emptyList() else mine
            // While browsing the friend's library, my own song ids mark what I already have.
            val have: Set<String> = if (their) {
                // A hash set keeps the lookup for each row constant time.
                mine.mapTo(HashSet()) { it.id }
            } else {
                emptySet()
            }
            // Locale.ROOT keeps lowercasing independent of the device language. "  Beat  It "
            // gives ["beat", "it"]. A blank query gives no words, and then every song matches.
            val words = query.trim().lowercase(Locale.ROOT).split(' ').filter { it.isNotEmpty() }
            // Each word must appear somewhere in "title artist", in any order. Matching stops once
            // 2000 rows are found.
            list.asSequence()
                .filter { song ->
                    words.all { w -> "${song.title} ${song.artist}".lowercase(Locale.ROOT).contains(w) }
                }
                .take(2000)
                .map { song ->
                    Entry(
                        "song-${song.id}", song.title, song.artist,
                        value = if (song.id in have) "✓" else null,
                        action = Entry.OpenSong(song),
                    )
                }
                .toList()
        }
        is SongsRoute.PlaySong -> {
            val entry = route.song
            buildList {
                add(Entry("now", "Play now", "For you both, from the start", action = Entry.PlaySongEvent(entry, now = true)))
                add(Entry("next", "Play next", "After this song", action = Entry.PlaySongEvent(entry, now = false)))
            }
        }
        SongsRoute.HostSentinel -> results.items.map { t ->
            val secs = t.durationMs / 1000
            // 3,725,000 ms gives "1:02:05", and 245,000 ms gives "4:05".
            val dur = if (secs >= 3600) {
                String.format("%d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60)
            } else String.format("%d:%02d", secs / 60, secs % 60)
            // A blank artist is dropped from the subtitle. The song id gets a "yt:" prefix, and
            // tag carries the video's thumbnail URL.
            Entry(
                stableId = "yt-${t.id}", title = t.title,
                sub = listOf(t.artist, dur).filter { it.isNotBlank() }.joinToString(" · "),
                action = Entry.OpenSong(Song(t.durationMs, "yt:${t.id}", t.title, t.artist, "YouTube")),
                tag = "https://i.ytimg.com/vi/${t.id}/hqdefault.jpg",
            )
        }
        else -> emptyList()
    }
}
