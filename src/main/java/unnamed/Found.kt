/*
 * Wraps one match so it can be held as a MatchEntry.
 */
package unnamed

import unnamed.Match as VideoMatch

internal data class Found(val match: VideoMatch) : MatchEntry
