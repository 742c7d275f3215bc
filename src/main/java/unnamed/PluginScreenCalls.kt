package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeUpdateScope
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * The Compose calls the compiler-lowered plugin screens (PackagesKt) make with an explicit composer
 * under invented names; their files alias this object under each of those names. Composables run
 * in the composition of the composer they are given.
 */
object PluginScreenCalls {
    @Suppress("UNCHECKED_CAST")
    private fun <T> composeWith(composer: Composer, body: @Composable () -> T): T =
        (body as Function2<Composer, Int, T>).invoke(composer, 0)

    // Layout nodes: measure policies, node setters, modifiers.
    val rowDefault: Arrangement.Vertical = Arrangement.Top
    /** The column's horizontal alignment. */
    val Top: Alignment.Horizontal = Alignment.Start
    /** The row's vertical alignment. */
    val Start: Alignment.Vertical = Alignment.Top
    val SetMeasurePolicy: Any = PluginScreenNodes.SET_MEASURE_POLICY
    val End: Any = PluginScreenNodes.SET_LOCALS
    val SetCompositeKeyHash: Any = PluginScreenNodes.SET_KEY_HASH
    val Modifier: Any = PluginScreenNodes.SET_MODIFIER
    val constructor: () -> Any = PluginScreenNodes.CONSTRUCTOR
    val INSTANCE: RowScope get() = PluginScreenNodes.rowScope()

    fun verticalArrangement(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int) =
        PluginScreenNodes.columnPolicy(arrangement, alignment, composer, changed)

    fun rowPolicy(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int) =
        PluginScreenNodes.rowPolicy(arrangement, alignment, composer, changed)

    fun spacedBy(space: Float, rtlMirror: Boolean, alignment: Any?): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)

    fun spacingAlignment(start: Boolean): Any? = null

    fun weight(scope: RowScope, weight: Float): Modifier = with(scope) { androidx.compose.ui.Modifier.weight(weight) }

    fun materialize(composer: Composer, modifier: Modifier): Modifier = PluginScreenNodes.materialize(composer, modifier)

    fun set(composer: Composer, value: Any?, setter: Any) = PluginScreenNodes.set(composer, value, setter)

    fun fillWidthFraction(modifier: Modifier, fraction: Float): Modifier = modifier.fillMaxWidth(fraction)

    fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

    /** padding(start, top, end, bottom); the mask's unset sides are 0 as given. */
    fun padding(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, mask: Int): Modifier =
        modifier.padding(start.dp, top.dp, end.dp, bottom.dp)

    fun paddingVertical(modifier: Modifier, horizontal: Float, vertical: Float, mask: Int): Modifier =
        modifier.padding(horizontal.dp, vertical.dp)

    // State, effects and lambdas.
    fun <T> mutableStateOf(value: T): MutableState<T> = androidx.compose.runtime.mutableStateOf(value)

    fun <T> rememberState(inputs: Array<Any?>, init: Function0<T>, composer: Composer): T =
        composeWith(composer) { rememberSaveable(*inputs) { init() as Any } as T }

    fun composableLambda(key: Int, block: Any, composer: Composer): ComposableLambda = ComposeCalls.composableLambda(key, block, composer)

    @Suppress("UNCHECKED_CAST")
    fun runOnComposition(composer: Composer, key: Any?, block: Function2<CoroutineScope, Continuation<Unit>, Any?>) =
        composeWith(composer) { LaunchedEffect(key, block as suspend CoroutineScope.() -> Unit) }

    @Suppress("UNCHECKED_CAST")
    fun rememberCoroutine(key1: Any?, key2: Any?, block: Function2<CoroutineScope, Continuation<Unit>, Any?>, composer: Composer) =
        composeWith(composer) { LaunchedEffect(key1, key2, block as suspend CoroutineScope.() -> Unit) }

    fun rememberCoroutineScope(context: CoroutineContext, composer: Composer): CoroutineScope =
        PluginScreenNodes.compositionScope(context, composer)

    // Texts.
    fun join(prefix: String, value: Any?): String = prefix + value

    fun join(first: String, separator: String, second: String): String = first + separator + second

    fun format(value: Int, prefix: String, suffix: String): String = Strings.withAffixes(value, prefix, suffix)

    fun unmatched(): Nothing = throw NoWhenBranchMatchedException()

    /** The skin the screens draw with; the plain one unless the shell provides another. */
    internal val key = staticCompositionLocalOf {
        ColorSchemes.DEFAULT.let {
            IpodSkin(
                it.id, it.name, it.subtitle, it.backgroundStart, it.screenBackground, it.headerSurface, it.screenTint,
                it.headerText, it.iconInactive, it.iconActive, it.accent, it.screenTint, it.swatch, it.headerText,
                it.accent, it.deviceEdge, it.swatch, it.shellMaterial, it.deviceEdge, it.iconCenter, it.iconDock,
            )
        }
    }

    // Rows of the settings panel.
    fun spacer(composer: Composer, modifier: Modifier) = composeWith(composer) { Spacer(modifier) }

    fun renderSmallLabel(text: String, modifier: Modifier, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) { Text(text, modifier, fontSize = 12.sp) }

    fun renderPlaceholder(changed: Int, composer: Composer) =
        composeWith(composer) { HorizontalDivider(androidx.compose.ui.Modifier.padding(vertical = 10.dp)) }

    fun drawLabelValue(label: String, value: String, composer: Composer, changed: Int) = composeWith(composer) {
        Row(androidx.compose.ui.Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
            Text(label, androidx.compose.ui.Modifier.weight(1f), fontSize = 12.sp)
            Text(value, fontSize = 12.sp)
        }
    }

    fun renderDeckItem(title: String, onClick: () -> Unit, icon: Int, summary: String?, enabled: Boolean, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) {
            Row(androidx.compose.ui.Modifier.fillMaxWidth().clickable(enabled, onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(icon), null, androidx.compose.ui.Modifier.size(24.dp))
                Column(androidx.compose.ui.Modifier.padding(start = 10.dp)) {
                    Text(title)
                    if (summary != null) Text(summary, fontSize = 12.sp)
                }
            }
        }

    fun renderToggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit, disabled: Boolean, subtitle: String?, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) {
            Row(androidx.compose.ui.Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(androidx.compose.ui.Modifier.weight(1f)) {
                    Text(label)
                    if (subtitle != null) Text(subtitle, fontSize = 12.sp)
                }
                Switch(checked, onChange, enabled = !disabled)
            }
        }

    fun renderChoiceButton(label: String, onClick: () -> Unit, modifier: Modifier, disabled: Boolean, primary: Boolean, icon: Any?, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) {
            if (primary) Button(onClick, modifier, enabled = !disabled) { Text(label) }
            // An outlined button has no fill of its own: its label takes the colour of the texts around it.
            else OutlinedButton(onClick, modifier, enabled = !disabled, colors = ButtonDefaults.outlinedButtonColors(contentColor = LocalContentColor.current)) { Text(label) }
        }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun renderBadge(title: String, icon: Int, subtitle: String, content: Any, composer: Composer, changed: Int, defaults: Int) {
        val body = content as ComposableLambda
        composeWith(composer) {
            Card(androidx.compose.ui.Modifier.fillMaxWidth()) {
                Column(androidx.compose.ui.Modifier.padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(painterResource(icon), null, androidx.compose.ui.Modifier.size(24.dp))
                        Text(title, androidx.compose.ui.Modifier.padding(start = 10.dp), fontSize = 18.sp)
                    }
                    Text(subtitle, fontSize = 12.sp)
                    body.invoke(this, currentComposer, 0)
                }
            }
        }
    }

    fun indeterminate(modifier: Modifier, color: Color, track: Color, strokeCap: Int, gap: Float, composer: Composer, changed: Int) =
        composeWith(composer) { LinearProgressIndicator(modifier, color, track) }

    @Suppress("UNCHECKED_CAST")
    fun determinate(gap: Float, strokeCap: Int, changed: Int, color: Color, track: Color, composer: Composer, modifier: Modifier, progress: Function0<*>, stop: Any?) =
        composeWith(composer) { LinearProgressIndicator({ progress() as Float }, modifier, color, track) }
}

// The composer's members under the spellings the lowered screens use.
@OptIn(androidx.compose.runtime.InternalComposeApi::class)
fun Composer.shouldExecute(skipBit: Int, changed: Boolean): Boolean = shouldExecute(changed, skipBit)

/** Closes a replaceable group, or the layout node when [isNode]. */
fun Composer.end(isNode: Boolean) = if (isNode) endNode() else endReplaceableGroup()

fun Composer.currentCompositionContext() = currentCompositionLocalMap

fun Composer.changedInt(value: Int): Boolean = changed(value)

fun Composer.startReplaceableGroupKeyed(key: Int, dataKey: Any?) = startMovableGroup(key, dataKey)

/** The recomposition block of a restart group: set once as it closes. */
@Suppress("UNCHECKED_CAST")
var ScopeUpdateScope.updater: Any?
    get() = null
    set(block) = updateScope(block as (Composer, Int) -> Unit)
