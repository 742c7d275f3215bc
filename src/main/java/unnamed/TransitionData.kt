package unnamed

/**
 * Fade, slide, size change and scale settings of a transition, whether to hold,
 * and its extra effects.
 */
data class TransitionData(
    val fade: FadeParams? = null, val slide: SlideParams? = null, val changeSize: ChangeSize? = null,
    val scale: Scale2? = null, val hold: Boolean = false,
    val effectsMap: Map<Any, Any> = emptyMap(),
) {
    override fun hashCode(): Int {
        var result = fade?.hashCode() ?: 0
        result = result * 31 + (slide?.hashCode() ?: 0)
        result = result * 31 + (changeSize?.hashCode() ?: 0)
        result = result * 31 + (scale?.hashCode() ?: 0)
        // The veil slot is always empty and hashes to 0.
        result = result * 961 + hold.hashCode()
        return result * 31 + effectsMap.hashCode()
    }

    /**
     * Lists a veil field the class does not hold, always as null.
     */
    override fun toString(): String =
        "TransitionData(fade=$fade, slide=$slide, changeSize=$changeSize, scale=$scale, veil=null, hold=$hold, effectsMap=$effectsMap)"
}
