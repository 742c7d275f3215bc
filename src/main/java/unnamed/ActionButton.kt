package unnamed

/** Shared helpers (members as their callers use them): musical keys. */
object ActionButton {
    private val NOTES = mapOf(
        "C" to 0, "C#" to 1, "DB" to 1, "D" to 2, "D#" to 3, "EB" to 3, "E" to 4, "F" to 5, "F#" to 6, "GB" to 6,
        "G" to 7, "G#" to 8, "AB" to 8, "A" to 9, "A#" to 10, "BB" to 10, "B" to 11,
    )

    /** Parses Camelot ("8A", "12B") or note names ("C", "F#m", "Bbmin", "A minor"); null when unreadable. */
    @JvmStatic
    fun parseKey(text: String?): MusicalKey? {
        val t = text?.trim()?.uppercase()?.replace(" ", "") ?: return null
        Regex("^(1[0-2]|[1-9])([AB])$").find(t)?.let { return MusicalKey(it.groupValues[1].toInt(), it.groupValues[2] == "A") }
        val m = Regex("^([A-G][#B]?)(M|MIN|MINOR|MAJ|MAJOR)?$").find(t) ?: return null
        val pitch = NOTES[m.groupValues[1]] ?: return null
        // lower-case "m" was upper-cased with the rest: a bare "M" suffix means minor here
        val minor = m.groupValues[2].let { it == "M" || it.startsWith("MIN") }
        // C major is 8B and A minor 8A; each fifth up is one step clockwise
        val number = if (minor) ((pitch - 9) * 7 % 12 + 12) % 12 + 8 else (pitch * 7 % 12) + 8
        return MusicalKey((number - 1) % 12 + 1, minor)
    }

    /** Steps between two keys on the wheel; switching between A and B at the same number is one step. */
    @JvmStatic
    fun keyDistance(a: MusicalKey, b: MusicalKey): Int {
        val d = Math.abs(a.number - b.number) % 12
        return minOf(d, 12 - d) + if (a.minor != b.minor) 1 else 0
    }
}
