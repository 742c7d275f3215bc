/*
 * Provides text helpers: one normalizes text into a short lowercase preview, others turn an hour
 * into time-of-day words, and one splits text at a sentence boundary. All members are independent
 * and share only the sentenceBoundary pattern.
 */
package unnamed

import java.text.Normalizer

object TextSnippets {

    /**
     * Transliterates Ethiopic text if present, strips combining marks after NFD, turns other
     * disallowed characters into spaces, and collapses whitespace while lowercasing; for example,
     * "Café <b>" becomes "cafe b". The trim comes before take, so a cut can leave a trailing
     * space, and a negative maxLength makes take throw.
     */
    fun cleanPreview(maxLength: Int, text: String): String {
        val transliterated = if (EthiopicTransliterator.containsEthiopic(text)) {
            EthiopicTransliterator.transliterate(text, true)
        } else {
            text
        }

        val decomposed = Normalizer.normalize(transliterated, Normalizer.Form.NFD)
        val stripped = decomposed.replace("\\p{Mn}+".toRegex(), "")
        val noNonPrintable = stripped.replace("[^\\p{L}\\p{N}&',.!?\\- ]+".toRegex(), " ")
        return noNonPrintable.split("\\s+".toRegex()).filter { it.isNotEmpty() }.joinToString(" ") { it.lowercase() }
            .replace("[\\p{Cntrl}<>]".toRegex(), " ")
            .trim()
            .take(maxLength)
    }

    /**
     * Null gives an empty string, and otherwise the phrase starts with a space so it can be
     * appended directly.
     */
    fun itIsPhrase(text: String?): String =
        if (text != null) " It is $text." else ""

    /**
     * Any hour outside 5..21, including negative values or values above 23, maps to night.
     */
    fun timeOfDayWord(hour: Int): String = when (hour) {
        in 5..11 -> "morning"
        in 12..16 -> "afternoon"
        in 17..21 -> "evening"
        else -> "night"
    }

    fun timeOfDayGreeting(hour: Int): String = when (hour) {
        in 5..11 -> "Morning"
        in 12..16 -> "Afternoon"
        in 17..21 -> "Evening"
        else -> "Hey, night owls"
    }

    /**
     * Lookarounds keep only the whitespace between sentence-ending punctuation and an uppercase
     * letter inside the match.
     */
    val sentenceBoundary = Regex("(?<=[.!?])\\s+(?=[\\p{Lu}])")

    fun splitAtSentence(text: String): List<String> {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return emptyList()

        val boundaries = sentenceBoundary.findAll(trimmed).toList()

        // Prefers a break with at least 18 characters before it and 8 after; for example, "Hi
        // there. Good morning to you." fails the first test (break at 9), passes the second, and
        // splits into "Hi there." and "Good morning to you.".
        val match = boundaries.firstOrNull { it.range.first >= 18 && trimmed.length - it.range.last - 1 >= 8 }
            ?: boundaries.firstOrNull { it.range.first >= 6 && trimmed.length - it.range.last - 1 >= 8 }
            ?: return listOf(trimmed)

        val head = trimmed.substring(0, match.range.first)
        val tail = trimmed.substring(match.range.last + 1)
        return listOf(head, tail)
    }
}
