package unnamed

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * The Compose calls that compiler-lowered code makes with an explicit composer (its invented
 * names FreezeObserver.composableLambda/crossfade, ComposeViewGroup.tween, Backdrop.draw): each
 * runs the real composable in the composition of that composer.
 */
object ComposeCalls {
    /** Runs [body] in the composition of [composer], as the lowered callers hold no composable scope. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun composeWith(composer: Composer, body: @Composable () -> Unit) {
        (body as Function2<Composer, Int, Unit>).invoke(composer, 0)
    }

    /** rememberComposableLambda(key, tracked = true, block). */
    @JvmStatic
    fun composableLambda(key: Int, block: Any, composer: Composer): ComposableLambda = composableLambda(composer, key, true, block)

    /** tween(durationMillis); a null easing is the default one. */
    @JvmStatic
    fun <T> tween(durationMillis: Int, defaults: Int, easing: Easing?): TweenSpec<T> = TweenSpec(durationMillis, 0, easing ?: FastOutSlowInEasing)

    /** Crossfade(target, modifier, spec, label) { content(it) }. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun crossfade(target: Any?, modifier: Modifier?, spec: FiniteAnimationSpec<Float>, label: String, content: Any, composer: Composer, changed: Int) {
        // A composable lambda reports arity 2, so it is called as itself rather than cast to Function3.
        val page: (Any?, Composer, Int) -> Any? = (content as? ComposableLambda)?.let { it::invoke } ?: content as Function3<Any?, Composer, Int, Unit>
        composeWith(composer) {
            Crossfade(target, modifier ?: Modifier, spec, label) { page.invoke(it, currentComposer, 0) }
        }
    }

    /** Surface(modifier, shape, color, contentColor, elevation, border) { content() }; 0 content colour follows the colour. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun draw(modifier: Modifier?, shape: Shape?, color: Color, contentColor: Long, elevation: Float, border: BorderStroke?, content: Any, composer: Composer, changed: Int, defaults: Int) {
        val body = content as Function2<Composer, Int, Unit>
        composeWith(composer) {
            Surface(
                modifier = modifier ?: Modifier,
                shape = shape ?: RectangleShape,
                color = color,
                contentColor = if (contentColor == 0L) contentColorFor(color) else Color(contentColor.toULong()),
                tonalElevation = elevation.dp,
                border = border,
            ) { body.invoke(currentComposer, 0) }
        }
    }
}
