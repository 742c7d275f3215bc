package unnamed

/** Tokens spoken with one voice, optionally preceded by a pause. */
data class VoicedChunk(val tokens: LongArray, val voiceIndex: Int, val pauseBefore: Boolean)
