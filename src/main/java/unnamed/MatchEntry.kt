package unnamed

/** A stored YouTube lookup of MatchCache: a Found match or a MissingPosition (the time no match was found). */
interface MatchEntry
