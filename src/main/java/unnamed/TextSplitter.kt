package unnamed

import kotlin.math.abs

/**
 * Common abbreviations; a period after one of these does not end a sentence.
 */
val abbreviations = setOf(
    "mr", "mrs", "ms", "dr", "prof", "sr", "jr", "st", "mt", "ft",
    "vs", "etc", "e.g", "i.e", "u.s", "u.k", "u.n", "e.u", "u.s.a",
    "inc", "ltd", "co", "corp", "no", "gen", "gov", "sen", "rep",
    "lt", "col", "capt", "sgt", "rev", "hon", "pres", "dept",
    "est", "approx", "fig", "jan", "feb", "mar", "apr", "jun",
    "jul", "aug", "sep", "sept", "oct", "nov", "dec",
    "a.m", "p.m", "al", "op", "vol"
)

/**
 * Split a block of text into individual TTS-friendly segments.
 *
 * A segment ends with `. ! ? …` or the Ethiopic `\u1362 \u1367`, followed by a space or the end of the text.
 * A period not followed by a space, as in `3.14`, does not split.
 * A period after a common abbreviation (`Mr. Dr. etc.`), a single letter or a short dotted word,
 * or before a lowercase word, does not split.
 *
 * Short neighbouring segments are merged, and segments longer than 280 characters are split further.
 */
fun splitSentences(text: String): List<String> {
    // Collapsing all whitespace means later checks only need to look for ' '. For example,
    // "a\n\tb" becomes "a b".
    val cleaned = text.replace(Regex("\\s+"), " ").trim()
    if (cleaned.isEmpty()) return emptyList()

    val sentences = mutableListOf<String>()
    var start = 0
    var i = 0

    while (i < cleaned.length) {
        if (cleaned[i] in ".!?\u2026\u1362\u1367") {
            // Skip repeated punctuation (…… or !!! or ..)
            var end = i + 1
            while (end < cleaned.length && cleaned[end] in ".!?\u2026\u1362\u1367") {
                end++
            }
            // Skip trailing closing brackets/quotes
            while (end < cleaned.length && cleaned[end] in "\"'”’)]»") {
                end++
            }
            // Check what follows
            val nextIsSpace = end < cleaned.length && cleaned[end] == ' '
            val atEnd = end >= cleaned.length

            if (atEnd || nextIsSpace) {
                // A period followed by a lowercase word is a continuation, not a sentence end.
                val isSentenceEnd = if (cleaned[i] != '.' || atEnd) true else {
                    val nextWord = cleaned.substring(end).trim().firstOrNull()
                    if (nextWord == null) {
                        true
                    } else if (nextWord.isLowerCase()) {
                        false // lowercase next word = continuation, not a sentence end
                    } else {
                        // Check if the last word looks like an abbreviation
                        val before = cleaned.substring(start, i).trim().substringAfterLast(' ')
                            .lowercase()
                            .trimStart('"', '\'', '”', '’', ')', ']', '»')
                        if (before in abbreviations) {
                            false
                        } else if (before.length == 1 && before[0].isLetter()) {
                            false
                        } else if (before.count { it == '.' } >= 1 && before.length <= 5) {
                            false
                        } else {
                            true
                        }
                    }
                }

                if (isSentenceEnd) {
                    val sentence = cleaned.substring(start, end).trim()
                    sentences.add(sentence)
                    // Scanning resumes after any closing quotes, so they stay with the finished
                    // segment.
                    start = end
                    i = end
                    continue
                }
            }
            // A non-ending punctuation run is skipped as a whole, so "..." is examined once.
            i = end
            continue
        }
        i++
    }

    // Anything left
    if (start < cleaned.length) {
        val rest = cleaned.substring(start).trim()
        if (rest.isNotEmpty()) {
            sentences.add(rest)
        }
    }

    // Merge neighbouring segments when either is shorter than 8 characters.
    val merged = if (sentences.size <= 1) sentences else buildList<String> {
        sentences.forEach { s ->
            val last = lastOrNull()
            // A short entry keeps absorbing the next one. For example, "Hi." (3) and "How are
            // you?" become "Hi. How are you?".
            if (last != null && (last.length < 8 || s.length < 8)) {
                set(lastIndex, "$last $s")
            } else {
                add(s)
            }
        }
    }

    // Split segments longer than 280 characters.
    return merged.flatMap { splitLongText(it) }
}

/**
 * Recursively split text longer than 280 characters.
 * Prefers the clause marker (, ; : — –) closest to the middle, else the last space
 * before position 280 if it lies past position 40, else position 280 itself.
 */
fun splitLongText(text: String): List<String> {
    if (text.length <= 280) return listOf(text)

    val half = text.length / 2
    // Prefer splitting at explicit clause markers (, ; : or an em/en dash)
    val pattern = Regex("[,;:—–] ")
    val nearest = pattern.findAll(text)
        .map { it.range.first + 1 }
        .filter { it in 1 until text.length - 1 }
        .minByOrNull { abs(it - half) }

    val splitAt = nearest
        ?: text.lastIndexOf(' ', startIndex = minOf(280, text.length - 1)).takeIf { it > 40 }
        ?: 280

    val left = text.substring(0, splitAt).trim()
    val right = text.substring(splitAt).trim()

    // Recurse — each half may still be over the limit.
    return splitLongText(left) + splitLongText(right)
}
