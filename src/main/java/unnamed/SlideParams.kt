/*
 * Holds a slide transition's offset function and animation spec, which toString prints.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec

data class SlideParams(
        val slideOffset: Function1<*, *>,
        val animationSpec: AnimationSpec<*>,
    ) {
    override fun toString(): String =
        "Slide(slideOffset=" + slideOffset + ", animationSpec=" + animationSpec + ")"
}
