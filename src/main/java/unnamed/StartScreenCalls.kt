package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The Compose calls of the lowered welcome page and home menu (WelcomeNameContent, SplashContent)
 * under names Java can call: value-class parameters (Dp, TextUnit, Color) go in as floats and
 * longs, and composables run in the composition of the composer they are given.
 */
internal object StartScreenCalls {
    @Suppress("UNCHECKED_CAST")
    private fun <T> composeWith(composer: Composer, body: @Composable () -> T): T =
        (body as Function2<Composer, Int, T>).invoke(composer, 0)

    private fun color(value: Long) = Color(value.toULong())

    @JvmField val ARRANGE_TOP: Arrangement.Vertical = Arrangement.Top
    @JvmField val ARRANGE_CENTER: Arrangement.Vertical = Arrangement.Center
    @JvmField val ARRANGE_START: Arrangement.Horizontal = Arrangement.Start
    @JvmField val ALIGN_START: Alignment.Horizontal = Alignment.Start
    @JvmField val ALIGN_CENTER: Alignment.Horizontal = Alignment.CenterHorizontally
    @JvmField val ALIGN_CENTER_VERTICALLY: Alignment.Vertical = Alignment.CenterVertically

    // Skin colours as packed longs.
    @JvmStatic fun textPrimary(skin: IpodSkin): Long = skin.textPrimary.value.toLong()
    @JvmStatic fun textSecondary(skin: IpodSkin): Long = skin.textSecondary.value.toLong()
    @JvmStatic fun progress(skin: IpodSkin): Long = skin.progress.value.toLong()
    @JvmStatic fun panel(skin: IpodSkin): Long = skin.panel.value.toLong()

    // Constraints and modifiers (sizes in dp).
    @JvmStatic fun maxWidth(scope: BoxWithConstraintsScope): Float = scope.maxWidth.value
    @JvmStatic fun maxHeight(scope: BoxWithConstraintsScope): Float = scope.maxHeight.value
    @JvmStatic fun fillMaxWidth(modifier: Modifier, fraction: Float): Modifier = modifier.fillMaxWidth(fraction)
    @JvmStatic fun fillMaxSize(modifier: Modifier): Modifier = modifier.fillMaxSize()
    @JvmStatic fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)
    @JvmStatic fun size(modifier: Modifier, width: Float, height: Float): Modifier = modifier.size(width.dp, height.dp)
    @JvmStatic fun widthIn(max: Float): Modifier = Modifier.widthIn(max = max.dp)
    @JvmStatic fun heightIn(modifier: Modifier, min: Float): Modifier = modifier.heightIn(min = min.dp)
    @JvmStatic fun padding(modifier: Modifier, all: Float): Modifier = modifier.padding(all.dp)
    @JvmStatic fun padding(modifier: Modifier, horizontal: Float, vertical: Float): Modifier = modifier.padding(horizontal.dp, vertical.dp)
    @JvmStatic fun padding(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float): Modifier =
        modifier.padding(start.dp, top.dp, end.dp, bottom.dp)
    @JvmStatic fun weight(weight: Float): Modifier = with(PluginScreenNodes.rowScope()) { Modifier.weight(weight) }
    @JvmStatic fun clip(modifier: Modifier, radius: Float): Modifier = modifier.clip(RoundedCornerShape(radius.dp))
    @JvmStatic fun background(modifier: Modifier, color: Long): Modifier = modifier.background(color(color), RectangleShape)
    @JvmStatic fun clickable(modifier: Modifier, onClick: () -> Unit): Modifier = modifier.clickable(onClick = onClick)
    @JvmStatic fun rememberScrollState(composer: Composer): ScrollState = composeWith(composer) { rememberScrollState() }
    @JvmStatic fun verticalScroll(modifier: Modifier, state: ScrollState): Modifier = modifier.verticalScroll(state)

    /** The skin's bezel around a panel: its inset colour with a thin edge, rounded by [radius], and inside it the panel the page's texts read on. */
    @JvmStatic fun skinned(modifier: Modifier, skin: IpodSkin, radius: Float): Modifier =
        modifier.background(skin.inset, RoundedCornerShape(radius.dp)).border(1.dp, skin.shadow, RoundedCornerShape(radius.dp))
            .padding(2.dp).clip(RoundedCornerShape((radius - 2).dp)).background(skin.panel)

    /** Fades and slides content in as [progress] goes from 0 to 1; [offset] is how far below it starts (px). */
    @JvmStatic fun entrance(modifier: Modifier, offset: Int, progress: () -> Float): Modifier = modifier.graphicsLayer {
        val p = progress().coerceIn(0f, 1f)
        alpha = p
        translationY = (1f - p) * offset
    }

    /** The entrance progress of the welcome page's animation. */
    @JvmStatic fun progressOf(controller: Animatable<Float, *>): () -> Float = { controller.value }

    @JvmStatic fun heading(modifier: Modifier): Modifier = modifier.semantics { heading() }

    /** The field reports [message] as its error when there is one. */
    @JvmStatic fun errorOf(modifier: Modifier, message: String?): Modifier =
        modifier.semantics { if (!message.isNullOrBlank()) error(message) }

    @JvmStatic fun onFocus(modifier: Modifier, focused: MutableState<Boolean>): Modifier =
        modifier.onFocusChanged { focused.value = it.isFocused }

    // Texts.
    @JvmStatic fun typography(composer: Composer): Typography = composeWith(composer) { MaterialTheme.typography }

    /** style.copy with the given colour, weight and sizes in sp (NaN leaves a size as it is). */
    @JvmStatic fun textStyle(base: TextStyle, color: Long, fontSize: Float, weight: FontWeight?, letterSpacing: Float, lineHeight: Float): TextStyle {
        fun sp(v: Float) = if (v.isNaN()) TextUnit.Unspecified else v.sp
        return base.copy(color = color(color), fontSize = sp(fontSize), fontWeight = weight, letterSpacing = sp(letterSpacing), lineHeight = sp(lineHeight))
    }

    /** Text; textAlign 0 is the default, maxLines 0 is unlimited, ellipsis cuts an overflow. */
    @JvmStatic fun text(text: String, modifier: Modifier, textAlign: Int, ellipsis: Boolean, maxLines: Int, style: TextStyle, composer: Composer) =
        composeWith(composer) {
            Text(
                text, modifier,
                textAlign = TextAlign.values().getOrNull(textAlign - 1),
                overflow = if (ellipsis) TextOverflow.Ellipsis else TextOverflow.Clip,
                maxLines = if (maxLines == 0) Int.MAX_VALUE else maxLines,
                style = style,
            )
        }

    @JvmStatic fun spacer(composer: Composer, modifier: Modifier) = composeWith(composer) { Spacer(modifier) }

    @JvmStatic fun icon(res: Int, modifier: Modifier, tint: Long, composer: Composer) =
        composeWith(composer) { Icon(painterResource(res), null, modifier, color(tint)) }

    @JvmStatic fun lazyColumn(modifier: Modifier, state: LazyListState, content: LazyListScope.() -> Unit, composer: Composer) =
        composeWith(composer) { LazyColumn(modifier, state, content = content) }

    // The welcome page's pieces.
    /** Words capitalised, the Done key runs [onNext]. */
    @JvmStatic fun nameField(
        value: String, onChange: (String) -> Unit, modifier: Modifier, enabled: Boolean, style: TextStyle,
        onNext: () -> Unit, skin: IpodSkin, focused: MutableState<Boolean>, composer: Composer,
    ) = composeWith(composer) {
        BasicTextField(
            value, onChange, modifier, enabled,
            textStyle = style,
            keyboardOptions = KeyboardOptions(KeyboardCapitalization.Words, keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onNext() }),
            singleLine = true,
            cursorBrush = SolidColor(skin.progress),
        ) { inner ->
            // The field's box: its edge takes the progress colour while focused.
            Box(
                Modifier.fillMaxWidth()
                    .background(skin.panel, RoundedCornerShape(14.dp))
                    .border(if (focused.value) 2.dp else 1.dp, if (focused.value) skin.progress else skin.shadow, RoundedCornerShape(14.dp))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) { inner() }
        }
    }

    /** The page's picture: a rounded panel that fades in with the page. */
    @JvmStatic fun actionChip(progress: () -> Float, modifier: Modifier, composer: Composer) = composeWith(composer) {
        Box(entrance(modifier, 30, progress).clip(RoundedCornerShape(28.dp)).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)))
    }

    /** Saves the name; it waits while busy or while the name is blank ([hint]). */
    @JvmStatic fun listenButton(busy: Boolean, hint: Boolean, onNext: () -> Unit, composer: Composer) = composeWith(composer) {
        // Waiting, it reads on the raised colour (as the skin's fields) rather than Material's faint disabled tint.
        val waiting = ButtonDefaults.buttonColors(disabledContainerColor = MaterialTheme.colorScheme.surfaceContainerHighest, disabledContentColor = MaterialTheme.colorScheme.onSurface)
        Button(onNext, Modifier.fillMaxWidth().widthIn(max = 360.dp), enabled = !busy && !hint, colors = waiting) { Text("Continue") }
    }

    // The home menu's pieces.
    /** How much the click wheel is scaled to fit a screen of this size (dp). */
    @JvmStatic fun wheelScale(maxWidth: Float, maxHeight: Float): Float = minOf(maxWidth / 360f, maxHeight / 760f).coerceIn(0.6f, 1.3f)

    /** The wheel's place below the menu card, centred. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun wheelContainer(scale: Float, content: Any, composer: Composer) = composeWith(composer) {
        Box(Modifier.fillMaxWidth().padding(vertical = (12 * scale).dp), contentAlignment = Alignment.Center) {
            (content as Function2<Composer, Int, Unit>).invoke(currentComposer, 0)
        }
    }

    /**
     * A round button of the wheel, named by [word]: the wheel's accent (3:1 or more from the ring) with the word in the centre's
     * colour or, disabled, the centre's colour with the word in the wheel's ink; each word reads 4.5:1 or more in every scheme,
     * and the ink's rim (3:1 or more from the ring) outlines a button in either state.
     */
    @Composable @JvmStatic fun wheelButton(modifier: Modifier, word: String, enabled: Boolean, onClick: () -> Unit) {
        val skin = PluginScreenCalls.key.current
        BoxWithConstraints(modifier.clip(CircleShape).background(if (enabled) skin.wheelAccent else skin.wheelCenter).border(2.dp, skin.wheelInk, CircleShape).clickable(enabled, onClick = onClick), contentAlignment = Alignment.Center) {
            Text(word, color = if (enabled) skin.wheelCenter else skin.wheelInk, fontSize = (maxWidth.value / 5).sp, maxLines = 1, softWrap = false)
        }
    }
}
