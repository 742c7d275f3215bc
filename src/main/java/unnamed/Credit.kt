package unnamed

/** One line of [Credits]: who, and what for. */
data class Credit(val name: String, val role: String)
