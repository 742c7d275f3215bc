package unnamed

/** A key on the Camelot wheel: [number] 1..12, A = minor, B = major. */
data class MusicalKey(val number: Int, val minor: Boolean) {
    override fun toString() = "$number${if (minor) "A" else "B"}"
}
