package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The Compose calls a plugin's settings rows (SettingRowContent, SettingTextRenderer) make under
 * invented names; SettingRowContent aliases this object under each of those names.
 */
object SettingRowCalls {
    @Suppress("UNCHECKED_CAST")
    private fun composeWith(composer: Composer, body: @Composable () -> Unit) =
        (body as Function2<Composer, Int, Unit>).invoke(composer, 0)

    val EMPTY: Any? = Composer.Empty
    val INSTANCE: Modifier = Modifier

    fun update(flags: Int): Int = PluginScreenNodes.changedFlags(flags)

    fun <T> mutable(value: T): MutableState<T> = androidx.compose.runtime.mutableStateOf(value)

    fun concat(first: String, second: String): String = first + second

    fun noBranch(): Nothing = throw NoWhenBranchMatchedException()

    fun remember(key: Int, block: Any, composer: Composer): ComposableLambda = ComposeCalls.composableLambda(key, block, composer)

    fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

    fun fillWidth(modifier: Modifier, fraction: Float): Modifier = modifier.fillMaxWidth(fraction)

    fun padding(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, mask: Int): Modifier =
        modifier.padding(start.dp, top.dp, end.dp, bottom.dp)

    fun spacer(composer: Composer, modifier: Modifier) = composeWith(composer) { Spacer(modifier) }

    /** A row's header: its label and, at the end, its current value. */
    fun show(label: String, value: String, composer: Composer, changed: Int) = PluginScreenCalls.drawLabelValue(label, value, composer, changed)

    @Suppress("UNCHECKED_CAST")
    fun LabeledToggle(label: String, checked: Boolean, onChange: Function1<*, *>, disabled: Boolean, subtitle: String?, composer: Composer, changed: Int, defaults: Int) =
        PluginScreenCalls.renderToggle(label, checked, onChange as (Boolean) -> Unit, disabled, subtitle, composer, changed, defaults)

    /** One choice among [labels]; a tap passes the option's index. */
    @Suppress("UNCHECKED_CAST")
    fun ChoiceSelector(labels: List<String>, selected: Int, onSelect: Function1<*, *>, composer: Composer, changed: Int) = composeWith(composer) {
        val select = onSelect as (Int) -> Unit
        Column {
            labels.forEachIndexed { index, label ->
                Row(Modifier.fillMaxWidth().clickable { select(index) }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(index == selected, { select(index) })
                    Text(label)
                }
            }
        }
    }

    fun NoteText(note: String, modifier: Modifier, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) { Text(note, modifier, fontSize = 12.sp) }

    @Suppress("UNCHECKED_CAST")
    fun FilterPickerCard(label: String, onClick: Function0<*>, modifier: Modifier, enabled: Boolean, selected: Boolean, icon: Any?, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) { Button(onClick as () -> Unit, modifier, enabled) { Text(label) } }

    /** A one-line text field with a label and a placeholder (lowered composable lambdas). */
    @Suppress("UNCHECKED_CAST")
    fun Field(
        value: String, onValueChange: Function1<*, *>, modifier: Modifier, readOnly: Boolean, textStyle: Any?,
        label: ComposableLambda, placeholder: ComposableLambda, leading: Any?, isError: Boolean, trailing: Any?,
        prefix: Any?, suffix: Any?, singleLine: Boolean, maxLines: Int, minLines: Int, keyboard: Any?, actions: Any?,
        composer: Composer, changed: Int, changed1: Int, defaults: Int,
    ) = composeWith(composer) {
        OutlinedTextField(
            value, onValueChange as (String) -> Unit, modifier, readOnly = readOnly,
            label = { label.invoke(androidx.compose.runtime.currentComposer, 0) },
            placeholder = { placeholder.invoke(androidx.compose.runtime.currentComposer, 0) },
            singleLine = singleLine,
        )
    }

    /** Text with the lowered Text call's parameters; only the text is set by its callers. */
    @JvmStatic
    fun render(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontStyle: Any?, letterSpacing: Long, decoration: Any?,
        lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: Any?, composer: Composer,
        changed: Int, changed1: Int, defaults: Int,
    ) = composeWith(composer) { Text(text, modifier ?: Modifier) }

    /**
     * The panel whose restart block SettingRowContent's variant 0 is: its composable is in no file of
     * the first commit and nothing builds that variant.
     */
    fun Panel(state: Any, id: String, config: Any, theme: Any, layout: Any, onDismiss: Function0<*>, actions: Any, composer: Composer, changed: Int): Unit =
        throw UnsupportedOperationException("no settings panel $id")
}

