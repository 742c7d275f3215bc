/*
 * Three precompiled, case-insensitive Kotlin regex constants.
 */
package unnamed;

import kotlin.text.Regex;

// Patterns for cleaning song titles and channel names
public abstract class TitleRegexes {
    /**
     * Matches a whole bracketed group opened with (, [ or 【 that contains one of the keywords. The
     * closing bracket may be any of ), ] or 】, not necessarily the one that opened the group.
     */
    public static final Regex OFFICIAL_TAG_REGEX = new Regex("(?i)[(\\[\u3010][^)\\]\u3011]*(official|video|audio|lyric|lyrics|visuali[sz]er|\\bhd\\b|\\bhq\\b|4k|remaster|\\bmv\\b|m/v|clip|full song|new ethiopian|music)[^)\\]\u3011]*[)\\]\u3011]");
    /**
     * Matches from the first |, // or # (plus any whitespace before it) to the end of the string.
     */
    public static final Regex TRAILING_DECORATION_REGEX = new Regex("(?i)\\s*(\\||//|#).*$");
    /**
     * The suffixes such as "- topic", "vevo", " official" and " tv" must end the string, and
     * "official " must start it.
     */
    public static final Regex CHANNEL_SUFFIX_REGEX = new Regex("(?i)(\\s*-\\s*topic$|vevo$|\\s+official$|^official\\s+|\\s+music$|\\s+tv$)");
}
