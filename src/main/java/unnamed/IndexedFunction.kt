package unnamed

/** Kind 2: the text of an HTML entity match (`&amp;`, `&#233;`, `&#xE9;`); unknown entities stay as written. */
class IndexedFunction(@Suppress("UNUSED_PARAMETER") kind: Byte) : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        val name = match.groupValues[1]
        val code = when {
            name.startsWith("#x") || name.startsWith("#X") -> name.substring(2).toIntOrNull(16)
            name.startsWith("#") -> name.substring(1).toIntOrNull()
            else -> return PodcastFeedParser.htmlEntities[name] ?: match.value
        }
        return if (code != null && Character.isValidCodePoint(code)) String(Character.toChars(code)) else match.value
    }
}
