package unnamed

/** Speech playback could not go on (no route, route changed, timed out). */
class AudioInterruptedException(message: String) : Exception(message)
