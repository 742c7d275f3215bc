/*
 * Packs many small callbacks into one function class. The kind byte picks the branch of invoke,
 * and that branch decides how the four captured values and the single argument are cast. The
 * branches draw a seven-column board of circles, scroll a list to a keyed entry, launch an IO
 * fetch, post a reaction moment, register list items, drive a scroll animation, resolve a pending
 * step, save a text setting, score a video candidate, or attach player listeners. The secondary
 * constructor builds kind 9 and puts track into the third slot. Any kind outside 0 to 8 runs the
 * player branch.
 */
package unnamed

import com.garmetix.plugin.api.Setting
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TaskLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Byte,
) : (Any?) -> Any? {
    constructor(
        titleTokens: ArrayList<String>,
        fullTokens: ArrayList<String>,
        allowedWords: Set<String>,
        track: TrackQuery,
    ) : this(titleTokens, fullTokens, track, allowedWords, 9)

    override fun invoke(p1: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {
                val self = first as MoveLayout
                val colors = second as MazeColors
                val alpha = third as FloatAnimation
                val selected = fourth as Set<Int>?
                val draw = p1 as DrawSurface
                // Cell width is the surface width, taken from the high 32 bits of the packed size,
                // divided by 7. A width of 700 gives w = 100 and piece radius r = 38.
                val w = Float.fromBits((draw.size() shr 32).toInt()) / 7.0f
                val r = w * 0.38f
                val count = self.cells.size
                for (idx in 0 until count) {
                    // Rows count upward from the bottom. With w = 100, idx 9 is row 1, column 2,
                    // and its centre is x = 250, y = (6 - 1 - 0.5) * 100 = 450. Row 0 sits at y =
                    // 550.
                    val row = idx / 7
                    // cell centre packed as (x bits << 32) | y bits
                    val center = ((((idx % 7) + 0.5f) * w).toRawBits().toLong() shl 32) or
                            (((6 - row - 0.5f) * w).toRawBits().toLong() and 0xffffffffL)
                    // The background hole is drawn for every cell, including empty ones.
                    DrawSurface.drawCircle(draw, colors.cellColor, r, center, null, 120)
                    val cellVal = (self.cells[idx] as Number).toInt()
                    // Only non-negative cell values get a piece, and the value indexes
                    // pieceColors.
                    if (cellVal >= 0) {
                        val axisY: Float
                        if (idx == self.dropIndex) {
                            val target = 0.5f * w + Float.fromBits((center and 0xffffffffL).toInt())
                            // The dropping piece slides from above the board to its cell. With w =
                            // 100 and a centre y of 450, alpha 0 gives -50, alpha 0.5 gives 200
                            // and alpha 1 gives 450.
                            axisY = (alpha.currentValue() as Number).toFloat() * target + -0.5f * w
                        } else {
                            axisY = Float.fromBits((center and 0xffffffffL).toInt())
                        }
                        val pieceColor = (colors.pieceColors[cellVal] as ColorValue).value
                        // Only the vertical position animates. The piece and its shade keep the
                        // cell's x.
                        val xBits = (center shr 32).toInt()
                        val axisX = Float.fromBits(xBits).toRawBits().toLong()
                        DrawSurface.drawCircle(
                            draw, pieceColor, 0.92f * r,
                            (axisY.toRawBits().toLong() and 0xffffffffL) or (axisX shl 32), null, 120
                        )
                        val shade = ColorValue.withAlpha(ColorValue.NEUTRAL, 0.18f)
                        val shadeX = Float.fromBits(xBits).toRawBits().toLong()
                        DrawSurface.drawCircle(
                            draw, shade, r * 0.6f,
                            (axisY.toRawBits().toLong() and 0xffffffffL) or (shadeX shl 32),
                            StrokeStyle(w * 0.04f, 0.0f, 0, 0, 30), 104
                        )
                        // The selection ring uses the cell's fixed centre, not the animated y, so
                        // it shows at the target cell while a piece is still falling.
                        if (selected != null && selected.contains(idx)) {
                            val highlight = colors.highlightColor
                            val ring = StrokeStyle(w * 0.06f, 0.0f, 0, 0, 30)
                            DrawSurface.drawCircle(draw, highlight, r * 1.02f, center, ring, 104)
                        }
                    }
                }
                Unit
            }

            1 -> {
                val tracks = first as List<*>
                val scroll = second as CoroutineScope
                val listState = third as ConfigHolder
                val songs = fourth as MutableValue
                val idx = p1 as String
                // Only the first Said entry whose key matches is used. If there is no match,
                // neither the scroll nor the value update happens.
                val last = tracks.indexOfFirst { it is Said && it.entry.key == idx }
                if (last >= 0) {
                    scroll.launch {
                        // The scroll runs in its own coroutine, so songs.value is set before the
                        // animation finishes.
                        listState.animateScrollToItem(last, -12)
                    }
                    songs.value = idx
                }
                Unit
            }

            2 -> {
                val service = first as FetchService
                val key = second as String
                val threshold = third as (Any?) -> Any?
                val current = fourth as String
                // Unlike the other branches, this one returns the Deferred created by async
                // instead of Unit.
                service.scope.async(Dispatchers.IO) {
                    service.fetch(key, threshold, current)
                }
            }

            3 -> {
                val positions = first as Map<String, Int>
                val scroll = second as CoroutineScope
                val listState = third as ConfigHolder
                val songs = fourth as MutableValue
                val idx = p1 as String
                // This works like branch 1, but the position comes from a map lookup and the
                // scroll offset is -76.
                val last = positions[idx]
                if (last != null) {
                    scroll.launch {
                        listState.animateScrollToItem(last, -76)
                    }
                    songs.value = idx
                }
                Unit
            }

            4 -> {
                val viewModel = first as ShareViewModel
                val lyricsState = second as StateValue
                val positionState = third as StateValue
                val trackState = fourth as StateValue
                val reaction = p1 as String
                val lyrics = lyricsState.value as String?
                val lyricLine: String?
                if (lyrics != null) {
                    val lines = LrcParser.parse(lyrics)
                    val lineIndex = LrcParser.indexAt(lines, (positionState.value as Number).toLong())
                    // Any index outside the parsed lines, including a negative one, means no
                    // current lyric. A line that is blank after trimming also counts as no lyric.
                    val current: Int? = if (lineIndex < 0 || lineIndex >= lines.size) null else lineIndex
                    if (current != null) {
                        val text = (lines[current] as LrcLine).text.trim()
                        lyricLine = if (text.length <= 0) null else text
                    } else {
                        lyricLine = null
                    }
                } else {
                    lyricLine = null
                }
                val remoteId = (trackState.value as NowPlaying).remoteId
                val title = (trackState.value as NowPlaying).title
                val artist = (trackState.value as NowPlaying).artist
                val durationMs = (trackState.value as NowPlaying).durationMs
                val position = (positionState.value as Number).toLong()
                // Nothing is posted when the track has no remote id, the session is not LoggedIn,
                // or the account is null.
                if (remoteId != null) {
                    val social = viewModel.social
                    val ref = TrackRef(durationMs, remoteId, title, artist, null)
                    val session = social.sessionState.value
                    val loggedIn = if (session is LoggedIn) session else null
                    if (loggedIn != null) {
                        val account = loggedIn.account
                        // Reactions must be non-blank and at most 16 characters long.
                        if (account != null && !reaction.isBlank() && reaction.length <= 16) {
                            val installId = social.installId()
                            val userId = account.id
                            val now = System.currentTimeMillis()
                            // A negative playback position is stored as 0.
                            val clampedPosition: Long? = position.coerceAtLeast(0L)
                            // The lyric excerpt is cut to 200 characters and dropped if it ends up
                            // empty.
                            val excerpt = lyricLine?.trim()?.take(200)?.takeIf { it.length > 0 }
                            val post = MomentPost(
                                installId, userId, true, now,
                                reaction = reaction,
                                trackId = remoteId,
                                trackTitle = title,
                                positionMs = clampedPosition,
                                lyric = excerpt,
                            )
                            // The post is added to pending before publish is launched, so it is
                            // already in the list while publishing runs.
                            social.pending.add(post)
                            social.scope.launch {
                                social.publish(post, ref, reaction)
                            }
                        }
                    }
                }
                Unit
            }

            5 -> {
                val entries = first as List<*>
                val style = second as EntryStyle
                val handler = third as EntryHandler
                val onSelect = fourth as (Any?) -> Any?
                val scope = p1 as StoreTransaction
                val keyFactory = ItemKeyFunction(21)
                val size = entries.size
                // The count, key lambda, content-type lambda and row content are all built from
                // the same entries list, so they always agree on size.
                val keys = IndexedKey(keyFactory, entries, 12)
                val contentTypes = IndexedContentType(entries, 9)
                val row = EntryRowContent(entries, style, handler, onSelect)
                scope.addItems(size, keys, contentTypes, ComposableBlock(true, 802480018, row))
                Unit
            }

            6 -> {
                val consumed = first as Ref.FloatRef
                val dispatcher = second as ScrollDispatcher
                val source = third as ScrollSource
                val shouldStop = fourth as (Float) -> Any?
                val frame = p1 as AnimationFrame
                // delta is the part of the animated value not yet applied. For example, a value of
                // 120 with 100 consumed gives 20.
                val delta = (frame.valueState.value as Number).toFloat() - consumed.element
                if (!FloatChecks.isNearZero(delta)) {
                    // If scrollBy consumes only part of delta, such as 15 of 20, the leftover 5
                    // fails isNearZero and the animation is cancelled without updating consumed.
                    if (!FloatChecks.isNearZero(delta - dispatcher.scrollBy(source, delta))) {
                        frame.cancelAnimation()
                        return Unit
                    }
                    consumed.element += delta
                }
                // shouldStop sees the running total after this frame's scroll.
                if (shouldStop(consumed.element) as Boolean) {
                    frame.cancelAnimation()
                }
                Unit
            }

            7 -> {
                val coordinator = first as StepCoordinator
                val step = second as PendingStep
                val input = third as StepInput
                val label = fourth as String
                val error = p1 as String?
                if (coordinator.currentStep === step) {
                    if (error != null) {
                        coordinator.fail(step.id, error)
                    } else {
                        // resolved is set before advance runs.
                        coordinator.resolved = true
                        coordinator.advance(step, input, label)
                    }
                }
                Unit
            }

            8 -> {
                val store = first as PluginSettingsStore
                val pluginId = second as String
                val setting = third as Setting
                val text = fourth as MutableValue
                val input = p1 as String
                // The typed text is cut to 500 characters before it is stored in the field and
                // saved.
                text.value = input.take(500)
                // The cast fails if the setting is not a Setting.Text.
                store.putText(pluginId, (setting as Setting.Text).key, text.value as String)
                Unit
            }

            9 -> {
                val titleTokens = first as ArrayList<String>
                val fullTokens = second as ArrayList<String>
                val allowedWords = fourth as Set<String>
                val track = third as TrackQuery
                val candidate = p1 as VideoCandidate
                val title = MatchScorer.normalize(candidate.title)
                val channel = MatchScorer.normalize(candidate.channel)
                val titleScore = MatchScorer.similarity(titleTokens, MatchScorer.tokenize(title))
                // Full-text similarity weighs 25 and title similarity weighs 50. For example, 0.6
                // and 0.8 give 15 + 40 = 55. A channel ending in " topic" then adds 10, giving 65.
                var score = MatchScorer.similarity(
                    fullTokens,
                    MatchScorer.tokenize(StringBuilder(title).append(" ").append(channel).toString())
                ) * 25.0 + titleScore * 50.0
                if (channel.endsWith(" topic")) {
                    score += 10.0
                }
                if (channel.contains("vevo")) {
                    score += 8.0
                }
                // This adds 8 more when the channel alone matches the query tokens at 0.99 or
                // higher.
                if (MatchScorer.similarity(fullTokens, MatchScorer.tokenize(channel)) >= 0.99) {
                    score += 8.0
                }
                // each title word outside the allowed set costs 60 points, every second of length drift 3
                val total = (if (title.contains("official audio")) score + 5.0 else score) -
                        (MatchScorer.words(title) - allowedWords).size * 60 -
                        Math.abs(candidate.durationMs - track.durationMs) / 1000.0 * 3.0
                ScoredCandidate(candidate, total)
            }

            else -> {
                val player = first as PlayerHandle?
                val stateValue = second as MutableValue
                val playback = third as PlaybackState
                val callback = fourth as PlayerCallback
                // Without a player, EmptyDisposal is returned and no listeners are registered.
                if (player == null) {
                    EmptyDisposal(1)
                } else {
                    val stateListener = PlayerStateListener(stateValue, playback, player, callback)
                    val eventListener = PlayerEventListener(callback)
                    player.listeners.add(stateListener)
                    val events = player.events
                    events.observers.add(eventListener)
                    // Both listeners are registered before ListenerRemoval is built from the
                    // player and those same two listener instances.
                    ListenerRemoval(player, stateListener, eventListener, 1)
                }
            }
        }
    }
}
