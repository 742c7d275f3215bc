package unnamed

// --- FontWeight.kt ---
class FontWeight(
    val weight: Int,
) : Comparable<FontWeight> {
    /**
     * Compares this object to the specified object for order. Returns zero if this object is equal
     * to the specified other object, a negative number if it's less than other, or a positive number
     * if it's greater than other.
     */
    override fun compareTo(other: FontWeight): Int {
        return weight.compareTo(other.weight)
    }

    /**
     * Equality uses only weight, so FontWeight(400) equals Normal, matching compareTo.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeight) return false

        return this.weight == other.weight
    }

    override fun hashCode(): Int {
        return weight
    }

    override fun toString(): String {
        return "FontWeight(weight=$weight)"
    }

    init {
        // Accepts 1 through 1000 inclusive; 0 or 1001 fails.
        if (weight !in 1..1000) {
            ArgumentChecks.fail("Font weight can be in range [1, 1000]. Current value: $weight")
        }
    }

    companion object {
        val Black: FontWeight = FontWeight(900)
        val Bold: FontWeight = FontWeight(700)
        val Normal: FontWeight = FontWeight(400)
        val Medium: FontWeight = FontWeight(500)
        val SemiBold: FontWeight = FontWeight(600)
        /**
         * The aliases are the same instances as Normal, Medium and SemiBold.
         */
        val Regular: FontWeight = Normal
        val Emphasized: FontWeight = Medium
        val DemiBold: FontWeight = SemiBold
        /**
         * Ascending from 100 to 900 in steps of 100.
         */
        val all: List<FontWeight> = listOf(
            FontWeight(100),
            FontWeight(200),
            FontWeight(300),
            Regular,
            Emphasized,
            DemiBold,
            Bold,
            FontWeight(800),
            Black
        )
    }
}
