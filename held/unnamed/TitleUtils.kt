/*
 * Holds two groups of stateless helpers: text-selection adjustments that snap a selection's ends
 * to word or paragraph bounds or step one edge by a character, and music-track title handling that
 * turns tags and file names into a display title, artist and album. On the title path,
 * resolveMetadata feeds the title tag and file name through parseTrackName and cleanTitle, rejects
 * placeholder tag values, and picks each field by a fixed priority. buildTitleCandidates reuses
 * that result and adds alternative title/artist splits. For bilingual names, detectScript and
 * groupByScript group tokens by script, and buildSplitPairs splits each group. The object keeps no
 * state, so calls need no order; the last helpers format log messages while catching exceptions
 * thrown by toString.
 */
package unnamed

import android.view.KeyEvent
import java.io.File
import java.text.Normalizer
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

object TitleUtils {

    /**
     * Builds a Selection whose start and end cursors are both snapped by computeOffset, passing
     * true for the start edge and false for the end, and carries the crossed flag so a reversed
     * selection stays reversed.
     */
    fun toRangePair(state: ChannelStateLambda, u: MessageRouter): Selection {
        val p    = state.crossStatus()
        val o = state.data as TextRange
        val isCrossed = p == SelectionCross.CROSSED
        return Selection(
            computeOffset(o, isCrossed, true, u),
            computeOffset(o, isCrossed, false, u),
            isCrossed
        )
    }

    /**
     * Decides where the moving handle's cursor lands: the start edge when hasError is set,
     * otherwise the end edge, with i1 the other edge. It returns ea unchanged when the handle sits
     * on the caret. It returns the cursorInit result when affinity is not 1 or the handle left the
     * caret's line. Otherwise it returns either that cursor or a plain cursorAt(i), depending on
     * the word bounds around ea.offset.
     */
    fun adjustCursor(state: ChannelStateLambda, b: TextRange, ea: Cursor): Cursor {
        val i = if (state.hasError)
            b.start
        else
            b.end

        val b1 = b.start
        val c1 = b.end
        val e1 = b.layout
        val d = b.caret

        // Lazy with no locking because the value is local; lineIndex and cursor are computed at
        // most once and only on the branches that read them, so the early return for i == d builds
        // neither.
        val lineIndex by lazy(LazyThreadSafetyMode.NONE) { b.lineIndexInit(i) }

        val i1 = if (state.hasError)
            c1
        else
            b1

        val cursor by lazy(LazyThreadSafetyMode.NONE) { b.cursorInit(i, i1, state, lineIndex) }

        if (1L != ea.affinity) return cursor
        if (i == d) return ea
        // Leaving the caret's line falls back to cursorInit instead of word snapping.
        if (lineIndex != e1.paragraphs.lineForOffset(d)) return cursor

        // k packs two offsets of the word around ea.offset into one Long; the shifts below read
        // its upper and lower 32 bits.
        val b2 = ea.offset
        val k = e1.wordBoundary(b2)
        // Holds when there is no caret (d == -1), or when the handle moved the way chosen by
        // comparing the inline crossing status (start versus end) with hasError; then a handle
        // already on either word edge keeps the cursorInit result.
        if (d == -1 || i != d && (if ((if (b1 < c1) SelectionCross.NOT_CROSSED else if (b1 > c1) SelectionCross.CROSSED else SelectionCross.COLLAPSED) == SelectionCross.CROSSED xor state.hasError) i < d else i > d)) {
            val c2 = TextClassificationUtils.marker
            if (b2 == (k shr 32).toInt() || b2 == (0xFFFFFFFFL and k).toInt()) return cursor
        }
        // Otherwise the handle goes to the exact offset i with no word snapping.
        return b.cursorAt(i)
    }

    /**
     * Returns a cursor at one edge of the unit containing the chosen offset (start when z1, end
     * otherwise). For type 19 the unit is the paragraph, whose two ends are packed with
     * Updater.pack; any other type uses the layout's word boundary. Both give a Long whose upper
     * and lower halves hold the two ends.
     */
    fun computeOffset(b: TextRange, z: Boolean, z1: Boolean, u: MessageRouter): Cursor {
        val b1 = if (z1)
            b.start
        else
            b.end

        val c: Long
        when (u.type) {
            19 -> {
                val e = b.layout.input.content.text
                c = Updater.pack(AudioCodec.paragraphStart(e, b1), AudioCodec.paragraphEnd(e, b1))
            }

            else -> {
                c = b.layout.wordBoundary(b1)
            }
        }

        val l: Long
        // The half is picked by z xor z1: a non-crossed start (false, true) and a crossed end
        // (true, false) read the upper 32 bits, while a non-crossed end or a crossed start read
        // the lower 32 bits, so crossing swaps the half read.
        if (z xor z1) {
            val c1 = TextClassificationUtils.marker
            l = c shr 32
        } else {
            val c1 = TextClassificationUtils.marker
            l = 0xFFFFFFFFL and c
        }
        return b.cursorAt(l.toInt())
    }

    /**
     * Keeps ea's affinity and takes the direction from the layout at offset i, so only position
     * and direction change.
     */
    fun withOffset(ea: Cursor, b: TextRange, i: Int): Cursor {
        val z = b.layout.directionAt(i)
        val c = ea.affinity
        return Cursor(z, i, c)
    }

    /**
     * Narrows a Long to a Byte after checking that no bits above the lowest 8 are set: 0..255
     * pass, negatives fail because arithmetic shr keeps the sign, and 200 passes and becomes -56
     * as a signed Byte.
     */
    fun checkedCast(value: Long): Byte {
        ArgumentChecks.check(value shr 8 == 0L, "out of range: %s", value)
        return value.toInt().toByte()
    }

    /**
     * Returns fa unchanged unless it is collapsed (same affinity, equal offsets) or spans the
     * whole text (differing affinities with one end at 0 and the other at the text length). In
     * those cases, while isLoading is non-null and the text is not empty, it moves one edge by one
     * character as AsciiUtil measures it: the start when hasError is set, otherwise the end.
     */
    fun adjustSelectionRange(fa: Selection?, state: ChannelStateLambda): Selection? {
        val o = state.data as TextRange

        var ref = false
        if (fa != null) {
            val a = fa.start
            val c = a.affinity
            val b = fa.end
            // Equal affinity with different offsets is a real range and is left alone.
            if (c == b.affinity) {
                if (a.offset != b.offset) return fa
            } else {
                // With differing affinities, handlesCrossed decides which end must sit at offset 0
                // and which at the text length.
                val c1 = fa.handlesCrossed
                val ea = if (c1) a else b
                if (ea.offset != 0) return fa
                val ea2 = if (c1) b else a
                if (o.layout.input.content.text.length != ea2.offset) return fa
                ref = true
            }
        }

        val n = state.isLoading
        val e = o.layout.input.content.text
        if (n != null && e.isNotEmpty()) {
            val e1 = state.hasError
            val e2 = o.layout.input.content.text
            val i = o.start
            // At offset 0 the edge can only step forward; handlesCrossed becomes true when the
            // start moved and false when the end moved, and the text end below mirrors this.
            if (i == 0) {
                val d = AsciiUtil.nextCharOffset(0, e2)
                return if (e1)
                    fa!!.copy(start = withOffset(fa.start, o, d), handlesCrossed = true)
                else
                    fa!!.copy(end = withOffset(fa.end, o, d), handlesCrossed = false)
            }
            if (i == e2.length) {
                val e3 = AsciiUtil.previousCharOffset(e2.length, e2)
                return if (e1)
                    fa!!.copy(start = withOffset(fa.start, o, e3), handlesCrossed = false)
                else
                    fa!!.copy(end = withOffset(fa.end, o, e3), handlesCrossed = true)
            } else {
                // Mid-text, the edge steps to the previous character when exactly one of hasError
                // and n.handlesCrossed is true, else to the next, and the selection takes n's
                // crossed flag.
                val z = n.handlesCrossed
                val e3 = if (e1 xor z) AsciiUtil.previousCharOffset(i, e2) else AsciiUtil.nextCharOffset(i, e2)
                return if (e1)
                    fa!!.copy(start = withOffset(fa.start, o, e3), handlesCrossed = z)
                else
                    fa!!.copy(end = withOffset(fa.end, o, e3), handlesCrossed = z)
            }
        }
        return fa
    }

    /**
     * Accepts a track when its resolved title still has at least 2 characters after NFKD
     * normalization, the pattern passes, root-locale lowercasing and trimming. Its duration must
     * also be 20,000 to 1,200,000 ms inclusive (20 seconds to 20 minutes), since until excludes
     * 1,200,001. Each call runs the full resolveMetadata.
     */
    fun isValidTrack(t: Track): Boolean {
        val n = Normalizer.normalize(resolveMetadata(t).title, Normalizer.Form.NFKD)
            .replace(Regex(""), "")
            .lowercase(Locale.ROOT)
            .replace(Regex(""), " ")
            .replace(Regex(""), " ")
            .trim()
        return n.length >= 2 && t.durationMs in 20000L until 1200001L
    }

    /**
     * NFKD folds compatibility forms, so fullwidth letters compare as ASCII, and Locale.ROOT keeps
     * lowercasing independent of the device locale. A title is noise when it contains any of the
     * three phrases or fully matches the pattern below.
     */
    fun isNoiseTitle(raw: String): Boolean {
        val normalized = Normalizer.normalize(raw, Normalizer.Form.NFKD)
            .replace(Regex(""), "")
            .lowercase(Locale.ROOT)
            .replace(Regex(""), " ")
            .replace(Regex(""), " ")
            .trim()

        return normalized.contains("official") ||
                normalized.contains("ethiopian music") ||
                normalized.contains("lyrics") ||
                Regex("").matches(normalized)
    }

    /**
     * Strips decorations, turns underscores into spaces and runs the suffix patterns, each
     * replaced with a space rather than removed so neighbouring words do not merge. For example
     * the first suffix pattern, which ignores case, turns 'Song Name (Official Video)' into 'Song
     * Name ', and the trailing trim drops the space.
     */
    fun cleanTitle(raw: String): String {
        var s = stripDecorations(raw.trim())
            .replace('_', ' ')
            .replace(Regex(""), " ")
            .replace(Regex(""), " ")
            .trim()
            .replace(Regex(""), "")

        for (regex in listOf(
            // common media suffixes
            Regex("(?i)\\(?\\s*\\bofficial\\s+(audio|video|music\\s*video)\\s*\\)?"),
            Regex("(?i)\\(?\\s*\\blyrics?\\b\\s*(video)?\\s*\\)?"),
            Regex("(?i)\\(?\\s*visuali[sz]er\\s*\\)?"),
            Regex("(?i)\\(?\\s*\\braw\\b\\s*\\)?"),
            Regex("(?i)\\(?\\s*new\\s+ethiopian\\s+music\\s*\\d{0,4}\\s*\\)?"),
            Regex(""),
            Regex("")
        )) {
            s = regex.replace(s, " ")
        }

        return s
            .replace(Regex(""), " ")
            .trim()
            .trim()
    }

    /**
     * Splits a raw name into title, artist and a third field in tiers: separator segments, then a
     * bilingual split of Latin and Ethiopic tokens, then a dash split by word count. Otherwise it
     * returns the cleaned text alone, and all nulls for empty input.
     */
    fun parseTrackName(raw: String): ParsedTitle {
        val stripped = stripDecorations(raw).trim()
        if (stripped.isEmpty()) return ParsedTitle(null, null, null)

        val segments = stripped
            .split(Regex(""))
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        // Leading segments matching the pattern are dropped; the rest are cleaned and kept only if
        // at least 2 characters long and not noise. firstMatches fixes the order: when it holds,
        // the first usable segment is the title, otherwise usable segments [A, B] give title B and
        // artist A. A third usable segment fills the third slot.
        if (segments.size >= 2) {
            val firstMatches = segments.first().trim().matches(Regex(""))

            val usableSegments = segments
                .dropWhile { segment ->
                    segment.trim().matches(Regex(""))
                }
                .map { cleanTitle(it) }
                .filter { it.length >= 2 && !isNoiseTitle(it) }

            if (usableSegments.isNotEmpty()) {
                return when {
                    usableSegments.size == 1 -> ParsedTitle(usableSegments[0], null, null)
                    usableSegments.size == 2 && firstMatches -> ParsedTitle(usableSegments[0], usableSegments[1], null)
                    usableSegments.size == 2 -> ParsedTitle(usableSegments[1], usableSegments[0], null)
                    usableSegments.size >= 3 && firstMatches -> ParsedTitle(usableSegments[0], usableSegments[1], usableSegments.getOrNull(2))
                    else -> ParsedTitle(usableSegments[1], usableSegments[0], usableSegments.getOrNull(2))
                }
            }
        }

        val cleaned = cleanTitle(stripped)
        if (cleaned.isEmpty()) return ParsedTitle(null, null, null)

        val rawTokens = cleaned
            .split(*charArrayOf())
            .filterTo(ArrayList()) { it.isNotBlank() }
        // With 4 or more tokens, only the first Ethiopic group and the first Latin group (minus
        // trailing ID-like tokens) are used, and both must be present. Title and artist come from
        // the Latin pair first, then the Ethiopic pair; since only null falls through ?:, an empty
        // Latin artist is kept over the Ethiopic one.
        if (rawTokens.size >= 4) {
            val groups = groupByScript(rawTokens)
            val ethiopicTokens = groups
                .firstOrNull { it.script == Script.Ethiopic }
                ?.tokens
                ?: emptyList()
            val latinTokens = dropTrailingIds(
                groups
                    .firstOrNull { it.script == Script.Latin }
                    ?.tokens
                    ?: emptyList()
            )

            if (ethiopicTokens.isNotEmpty() && latinTokens.isNotEmpty()) {
                val latinPair = pickBestPair(latinTokens)
                val ethPair = pickBestPair(ethiopicTokens)
                val title = latinPair.title ?: ethPair.title
                val artist = latinPair.artist ?: ethPair.artist
                if (title != null) {
                    return ParsedTitle(title, artist, null)
                }
            }
        }

        // Dash fallback: only when dashes were present and nothing above matched.
        if (stripped.contains('-') || stripped.contains('\u2013') || stripped.contains('\u2014')) {
            // The first two tokens become the artist and the rest the title; both halves need at
            // least 3 characters and must not be noise, so tokens [Aa, Bb, Cc, Dd] give artist 'Aa
            // Bb' and title 'Cc Dd'.
            val tokens = cleaned.split(*charArrayOf()).filter { it.isNotBlank() }
            if (tokens.size >= 4) {
                val firstHalf = tokens.take(2).joinToString(" ")
                val secondHalf = tokens.drop(2).joinToString(" ")
                if (firstHalf.length >= 3 && secondHalf.length >= 3 &&
                    !isNoiseTitle(firstHalf) && !isNoiseTitle(secondHalf)
                ) {
                    return ParsedTitle(secondHalf, firstHalf, null)
                }
            }
        }

        // Last resort: return cleaned title with no artist.
        return ParsedTitle(cleaned, null, null)
    }

    /**
     * True for the seven Unicode punctuation categories (connector, dash, open, close, initial
     * quote, final quote, other); symbols are separate categories, so '-' returns true and '$'
     * returns false.
     */
    fun isPunctuation(codePoint: Int): Boolean {
        val t = Character.getType(codePoint)
        return t == Character.DASH_PUNCTUATION.toInt() ||
                t == Character.CONNECTOR_PUNCTUATION.toInt() ||
                t == Character.START_PUNCTUATION.toInt() ||
                t == Character.END_PUNCTUATION.toInt() ||
                t == Character.INITIAL_QUOTE_PUNCTUATION.toInt() ||
                t == Character.FINAL_QUOTE_PUNCTUATION.toInt() ||
                t == Character.OTHER_PUNCTUATION.toInt()
    }

    /**
     * Only key-down events count; keys with no character give unicodeChar 0, which is an ISO
     * control code, so they return false.
     */
    fun isPrintableKeyEvent(event: KeyEvent): Boolean =
        event.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.unicodeChar)

    /**
     * Picks title, artist and album by priority. A tag field counts only if it is not blank, not a
     * placeholder and still at least 2 characters after cleanTitle. Otherwise the value parsed
     * from the title tag or the file name is used. The returned source names which side supplied
     * title and artist, for example 'tagTitle+fileArtist'.
     */
    fun resolveMetadata(track: Track): TitleMeta {
        val fileName = File(track.filePath).nameWithoutExtension

        // 1. Parse the title tag and the filename; prefer the tag parse when it
        //    yields both a non-blank title and an artist.
        val tagRaw = track.title.trim()
        val tagParsed = if (Regex("").containsMatchIn(tagRaw)) parseTrackName(tagRaw) else null
        val parsed = if (tagParsed?.artist != null && !tagParsed.title.isNullOrBlank()) tagParsed
                     else parseTrackName(fileName)
        val parsedTitle = parsed.title
        val parsedArtist = parsed.artist

        // 2. Check title tag validity
        val rawTitleTag = track.title.trim()
        // The title tag is also rejected when it repeats the file name, raw or cleaned, so a tag
        // that copies the file name gives way to the parsed name.
        val efectiveTitle = when {
            rawTitleTag.isEmpty() -> null
            rawTitleTag.contains("<unknown>") -> null
            rawTitleTag.contains(Regex("")) -> null
            rawTitleTag.contains(fileName) -> null
            cleanTitle(rawTitleTag).contains(cleanTitle(fileName)) -> null
            cleanTitle(rawTitleTag).length < 2 -> null
            else -> cleanTitle(rawTitleTag)
        }

        // 3. Check artist tag validity
        val rawArtistTag = track.artist.trim()
        val efectiveArtist = when {
            rawArtistTag.isEmpty() -> null
            rawArtistTag.contains("Unknown artist") -> null
            rawArtistTag.contains("<unknown>") -> null
            rawArtistTag.contains("Telegram") -> null
            rawArtistTag.contains("Various Artists") -> null
            cleanTitle(rawArtistTag).length < 2 -> null
            else -> cleanTitle(rawArtistTag)
        }

        // 4. Check album tag validity
        val rawAlbumTag = track.album.trim()
        val efectiveAlbum = when {
            rawAlbumTag.isEmpty() -> null
            rawAlbumTag.contains("Unknown album") -> null
            rawAlbumTag.contains("<unknown>") -> null
            rawAlbumTag.contains("Telegram") -> null
            cleanTitle(rawAlbumTag).length < 2 -> null
            else -> cleanTitle(rawAlbumTag)
        }

        // 5. Track which source each field came from
        val titleFromTag = (efectiveArtist != null && efectiveTitle != null) ||
                ((parsedTitle == null || parsedArtist == null) && efectiveTitle != null)
        val sourceTitle = if (titleFromTag) "tagTitle" else "fileTitle"
        val artistFromTag = efectiveArtist != null
        val sourceArtist = when {
            artistFromTag -> "tagArtist"
            parsedArtist != null -> "fileArtist"
            else -> "noArtist"
        }

        // A valid tag pair beats a complete parse, which beats a lone tag title, then a lone
        // parsed title, then the cleaned file name, and last the raw tag or 'Unknown'.
        val finalTitle = when {
            efectiveArtist != null && efectiveTitle != null -> efectiveTitle
            parsedTitle != null && parsedArtist != null -> parsedTitle
            efectiveTitle != null -> efectiveTitle
            parsedTitle != null -> parsedTitle
            cleanTitle(fileName).length >= 2 -> cleanTitle(fileName)
            else -> track.title.trim().ifBlank { "Unknown" }
        }

        val finalArtist = efectiveArtist ?: parsedArtist ?: ""

        // The parsed album is the third slot of the chosen parse, which is filled only when a
        // segment split yields a usable third segment.
        val finalAlbum = efectiveAlbum ?: parsed.album ?: ""

        val source = "$sourceTitle+$sourceArtist"

        return TitleMeta(finalTitle, finalArtist, finalAlbum, source)
    }

    /**
     * A 4 to 13 character token made only of letters, digits, '_' and '-' is an ID when it
     * contains a digit. Without digits, it is an ID only if none of its lowercased characters is
     * in the fixed set checked below.
     */
    fun looksLikeId(token: String): Boolean {
        if (token.length !in 4..13) return false
        if (!token.all { it.isLetterOrDigit() || it == '_' || it == '-' }) return false
        if (token.any { it.isDigit() }) return true
        val hits = token.count { "".contains(it.lowercaseChar()) }
        return hits == 0
    }

    fun stripDecorations(s: String): String {
        var r = s
        // Five pattern passes run in order; the third replaces each match with one space through a
        // lambda, while the others delete matches.
        r = r.replace(Regex(""), "")
        r = r.replace(Regex(""), "")
        r = r.replace(Regex("")) { " " }
        r = r.replace(Regex(""), "")
        r = r.replace(Regex(""), "")
        return r
    }

    /**
     * Counts characters in the four Ethiopic Unicode blocks (U+1200–137F, U+1380–139F,
     * U+2D80–2DDF, U+AB00–AB2F) and ASCII letters. A tie with at least one Ethiopic character goes
     * to Ethiopic, and a token with neither, such as '2024', is Other.
     */
    fun detectScript(s: String): Script {
        var eth = 0
        var lat = 0
        for (c in s) {
            when {
                c.code in 0x1200..0x137F || c.code in 0x1380..0x139F ||
                    c.code in 0x2D80..0x2DDF || c.code in 0xAB00..0xAB2F -> eth++
                c in 'A'..'Z' || c in 'a'..'z' -> lat++
            }
        }
        return when {
            eth > 0 && eth >= lat -> Script.Ethiopic
            lat > 0 -> Script.Latin
            else -> Script.Other
        }
    }

    /**
     * Splits tokens into runs of one script. Other tokens join the current run but never start
     * one, so leading Other tokens are dropped, and a script change closes the run. For example
     * [01, Love, Song, ፍቅር, 2024] gives Latin [Love, Song] and Ethiopic [ፍቅር, 2024].
     */
    fun groupByScript(tokens: ArrayList<String>): List<ScriptGroup> {
        if (tokens.isEmpty()) return emptyList()
        val groups = mutableListOf<ScriptGroup>()
        var cur = detectScript(tokens.first())
        var buf = mutableListOf<String>()
        for (t in tokens) {
            val s = detectScript(t)
            if (s == Script.Other) {
                if (cur != Script.Other) buf.add(t)
                continue
            }
            if (s != cur && buf.isNotEmpty()) {
                if (cur != Script.Other) groups.add(ScriptGroup(cur, buf.toList()))
                buf = mutableListOf()
                cur = s
            }
            if (cur == Script.Other) cur = s
            buf.add(t)
        }
        if (buf.isNotEmpty() && cur != Script.Other) groups.add(ScriptGroup(cur, buf.toList()))
        return groups
    }

    /**
     * Uses the first split from buildSplitPairs, so with 3 or more tokens the first two tokens are
     * the title and the rest the artist. The join fallback runs only when no split was produced,
     * such as for an empty list, which gives a null title.
     */
    fun pickBestPair(tokens: List<String>): TitlePair {
        val split = buildSplitPairs(tokens)
        if (split.isNotEmpty()) {
            val first = split.first()
            return TitlePair(title = first.first, artist = first.second)
        }
        // Fallback: join everything
        val full = tokens.joinToString(" ")
        return TitlePair(title = full.takeIf { it.length >= 2 }, artist = null)
    }

    /**
     * Lists title/artist splits by token count, most preferred first, then the whole join as title
     * with empty artist. For [a1, b2, c3] it yields ('a1 b2', 'c3'), ('a1', 'b2 c3') and ('a1 b2
     * c3', ''). A pair whose normalized title and artist repeat an earlier one is dropped, keeping
     * the first.
     */
    fun buildSplitPairs(tokens: List<String>): List<Pair<String, String>> {
        if (tokens.isEmpty()) return emptyList()
        val raw = mutableListOf<Pair<String, String>>()
        val size = tokens.size
        // For 5 or more tokens: first two against the rest, first two against the last token, then
        // all but the last against the last token.
        if (size >= 5) {
            addSplit(tokens, raw, 2, 2)
            addSplit(tokens, raw, 2, tokens.size - 1)
            addSplit(tokens, raw, tokens.size - 1, tokens.size - 1)
        } else if (tokens.size == 4) {
            addSplit(tokens, raw, 2, 2)
            addSplit(tokens, raw, 2, 3)
        } else if (tokens.size == 3) {
            addSplit(tokens, raw, 2, 2)
            addSplit(tokens, raw, 1, 1)
        } else if (tokens.size == 2) {
            raw.add(tokens[0] to tokens[1])
            raw.add(tokens.joinToString(" ") to "")
        } else {
            raw.add(tokens[0] to "")
        }
        val joined = tokens.joinToString(" ")
        if (joined.length >= 2) raw.add(joined to "")

        // Deduplicate
        val seen = mutableSetOf<String>()
        return raw.filter { (t, a) ->
            val key = "${TextNormalizer.normalizeForMatch(t)}|${TextNormalizer.normalizeForMatch(a)}"
            key !in seen && seen.add(key)
        }
    }

    /**
     * Adds the first titleLen tokens as title and the tokens from artistStart on as artist.
     * Out-of-range lengths and titles under 2 characters add nothing, and an artistStart past the
     * end gives an empty artist.
     */
    fun addSplit(
        tokens: List<String>,
        list: MutableList<Pair<String, String>>,
        titleLen: Int,
        artistStart: Int,
    ) {
        if (titleLen <= 0 || titleLen > tokens.size) return
        val t = tokens.take(titleLen).joinToString(" ")
        val a = tokens.drop(artistStart).joinToString(" ").trim()
        if (t.length >= 2) list.add(t to a)
    }

    /**
     * Walks back from the end while tokens look like IDs, so [Hi, Yo, ab12cd] becomes [Hi, Yo];
     * the result is a subList view of the input.
     */
    fun dropTrailingIds(tokens: List<String>): List<String> {
        if (tokens.isEmpty()) return tokens
        var end = tokens.size
        while (end > 0 && looksLikeId(tokens[end - 1])) end--
        return tokens.subList(0, end)
    }

    /**
     * Collects up to 4 distinct title/artist guesses in insertion order: resolved metadata, the
     * file name parse, the title tag parse, bilingual splits, a 2-word-artist split and a
     * title-only entry. Keys are the normalized title plus artist, and the first entry per key
     * stays, so earlier sources win over later duplicates.
     */
    fun buildTitleCandidates(track: Track): List<TitleCandidate> {
        val (tTitle, tArtist, tAlbum, tSource) = resolveMetadata(track)

        val fileName = File(track.filePath).nameWithoutExtension
        val fileParsed = parseTrackName(fileName)
        val fileTitle  = fileParsed.title
        val fileArtist = fileParsed.artist

        val tagRaw = track.title.trim()
        val tagParsed = if (Regex("").containsMatchIn(tagRaw)) parseTrackName(tagRaw) else null

        val cleaned = cleanTitle(stripDecorations(fileName))

        val candidates = LinkedHashMap<String, TitleCandidate>()

        // Tag metadata (or best available parsed metadata)
        addCandidate(candidates, tTitle, tArtist, tAlbum, tSource)

        // Filename parse
        if (fileTitle != null) addCandidate(candidates, fileTitle, fileArtist ?: "", fileParsed.album ?: "", "filename-parsed")

        // Title tag parse
        if (tagParsed != null) {
            val tagTitle = tagParsed.title
            if (tagTitle != null) addCandidate(candidates, tagTitle, tagParsed.artist ?: "", tagParsed.album ?: "", "tag-title-parsed")
        }

        val tokens = cleaned.split(*charArrayOf()).filterTo(ArrayList()) { it.isNotBlank() }
        val bilingualCandidates = if (tokens.size >= 4) {
            val groups = groupByScript(tokens)
            val ethiopic = groups.firstOrNull { it.script == Script.Ethiopic }?.tokens ?: emptyList()
            val latin = dropTrailingIds(groups.firstOrNull { it.script == Script.Latin }?.tokens ?: emptyList())
            if (ethiopic.isNotEmpty() && latin.isNotEmpty()) {
                // Order of bilingual splits: every Latin split, then the first Latin title with
                // the first Ethiopic artist, the first Ethiopic title with the first Latin artist,
                // and the first Ethiopic split itself.
                val splits = LinkedHashMap<String, Pair<String, String>>()
                val latinSplits = buildSplitPairs(latin)
                val ethSplits = buildSplitPairs(ethiopic)
                latinSplits.forEach { addSplitCandidate(splits, it.first, it.second) }
                latinSplits.firstOrNull()?.let { (lt, _) -> ethSplits.firstOrNull()?.let { (_, ea) -> addSplitCandidate(splits, lt, ea) } }
                ethSplits.firstOrNull()?.let { (et, _) ->
                    latinSplits.firstOrNull()?.let { (_, la) -> addSplitCandidate(splits, et, la) }
                    addSplitCandidate(splits, et, ethSplits.first().second)
                }
                splits.values.toList()
            } else emptyList()
        } else emptyList()

        // Bilingual splits
        bilingualCandidates.forEach { (t, a) -> addCandidate(candidates, t, a, "", "bilingual") }

        // 2-word filename variants
        if (tArtist.isBlank() && cleaned.split(*charArrayOf()).size >= 3) {
            val words = cleaned.split(*charArrayOf())
            addCandidate(candidates, words.drop(2).joinToString(" "), words.take(2).joinToString(" "), "", "filename-2word-artist")
        }

        // Raw title with empty artist (fallback)
        if (tArtist.isBlank()) addCandidate(candidates, tTitle, "", "", "title-only")

        return candidates.values.take(4)
    }

    /**
     * Skips null titles and titles under 2 characters. A repeated key replaces the stored pair but
     * keeps its first position, since re-inserting a key does not change a LinkedHashMap's
     * insertion order.
     */
    fun addSplitCandidate(map: LinkedHashMap<String, Pair<String, String>>, title: String?, artist: String?) {
        if (title == null) return
        val t = title.trim()
        if (t.length < 2) return
        val a = artist?.trim() ?: ""
        map["${TextNormalizer.normalizeForMatch(t)}|${TextNormalizer.normalizeForMatch(a)}"] = t to a
    }

    /**
     * Unlike addSplitCandidate, getOrPut keeps the first entry for a key and ignores later ones.
     */
    fun addCandidate(
        candidates: LinkedHashMap<String, TitleCandidate>,
        title: String,
        artist: String,
        album: String,
        source: String,
    ) {
        val t = title.trim()
        if (t.length < 2) return
        val key = "${TextNormalizer.normalizeForMatch(t)}|${TextNormalizer.normalizeForMatch(artist)}"
        candidates.getOrPut(key) {
            TitleCandidate(t, artist.trim(), album.trim(), source)
        }
    }

    /**
     * use closes the handle after the block, including when readInto throws, and the filled buffer
     * is returned.
     */
    suspend fun readAndClose(handle: ResourceHandle): ResultBuffer =
        handle.use {
            val buffer = ResultBuffer()
            handle.reader.readInto(buffer)
            buffer
        }

    /**
     * Renders null as 'null'. When toString throws an Exception, it logs a warning through
     * java.util.logging and returns a marker of class name and identity hash, like
     * '<java.lang.Object@1b6d3586 threw java.lang.IllegalStateException>'. Errors are not caught.
     */
    fun safeToString(o: Any?): String {
        if (o == null) {
            return "null"
        } else {
            try {
                return o.toString()
            } catch (e: Exception) {
                val objectToString = o.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(o))
                Logger.getLogger("com.google.common.base.Strings")
                    .logp(
                        Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                        "Exception during lenientFormat for $objectToString", e
                    )
                val name = e.javaClass.name
                return "<$objectToString threw $name>"
            }
        }
    }

    /**
     * Fills placeholders in order with safeToString of each argument, skipping two characters past
     * each match; placeholders left over after the arguments run out stay as literal text. The
     * builder is presized with 16 characters per argument.
     */
    fun formatMessage(template: String, vararg args: Any?): String {
        val builder = StringBuilder(template.length + args.size * 16)
        var argIndex = 0
        var start = 0
        while (argIndex < args.size) {
            val placeholder = template.indexOf("", start)
            if (placeholder == -1) break
            builder.append(template, start, placeholder)
            builder.append(safeToString(args[argIndex]))
            start = placeholder + 2
            argIndex++
        }
        builder.append(template, start, template.length)

        // Arguments without a placeholder are appended in brackets.
        if (argIndex < args.size) {
            // With one placeholder and arguments x, y and z, the output ends with ' [y, z]'.
            var separator = " ["
            while (argIndex < args.size) {
                builder.append(separator)
                builder.append(safeToString(args[argIndex]))
                argIndex++
                separator = ", "
            }
            builder.append(']')
        }
        return builder.toString()
    }

}
