/*
 * Provides a two-way function object that Compose calls with a Composer and changed flags, and it
 * uses the variant byte to pick what to draw. Variant 0 passes the stored fields on to
 * SettingsScreen.Panel. Variant 1 draws one Setting according to its subtype, reads the current
 * values through store.read(id, key) and caches click or change callbacks in the composer's
 * remembered slots. A cached callback is rebuilt only when one of the inputs it captures reports a
 * change, or when its slot still holds ComposerSlots.EMPTY. Every branch opens and closes its
 * replace groups in matched pairs, so the slot layout stays the same across recompositions.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.garmetix.plugin.api.Setting
import kotlinx.coroutines.CoroutineScope
import java.util.Locale
import kotlin.Any
import kotlin.Any as PanelState
import kotlin.Any as PanelConfig
import kotlin.Any as PanelTheme
import kotlin.Any as PanelLayout
import kotlin.Any as PanelActions
import unnamed.DownloadHolder as SettingsStore
import unnamed.SettingChangeHandler as SettingUpdateCallback
import unnamed.SettingTextRenderer as SettingTextSlot
import unnamed.SettingRowCalls as ChangedFlags
import unnamed.SettingRowCalls as SettingsScreen
import unnamed.SettingRowCalls as ComposerSlots
import unnamed.SettingRowCalls as SettingsControls
import unnamed.SettingRowCalls as SettingHeader
import unnamed.SettingRowCalls as Spacing
import unnamed.SettingRowCalls as Sizing
import unnamed.SettingRowCalls as BaseModifier
import unnamed.SettingRowCalls as Paddings
import unnamed.SettingRowCalls as StateFactory
import unnamed.SettingRowCalls as TextInputs
import unnamed.SettingRowCalls as ComposableLambdas
import unnamed.SettingRowCalls as TextJoin
import unnamed.SettingRowCalls as Failures

/**
 * Composable content with two variants: 0 draws the settings panel,
 * 1 draws the row for a single plugin setting.
 */
class SettingRowContent private constructor(
    @JvmField val variant: Byte,
    @JvmField val subject: Any?,
    @JvmField val source: Any?,
    @JvmField val id: String,
    @JvmField val editState: Any?,
    @JvmField val statusState: Any?,
    @JvmField val pendingAction: Any?,
    @JvmField val scope: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Stores the panel arguments in the shared fields: config in source, theme in editState,
     * layout in statusState, onDismiss in pendingAction and actions in scope; invoke reads them
     * back from the same places.
     */
    constructor(
        state: PanelState,
        id: String,
        config: PanelConfig,
        theme: PanelTheme,
        layout: PanelLayout,
        onDismiss: Function0<*>,
        actions: PanelActions,
        flags: Int,
    ) : this(0, state, config, id, theme, layout, onDismiss, actions)

    /**
     * Fills the shared fields in the order the setting branch reads them, with store in source and
     * pluginId in id.
     */
    constructor(
        setting: Setting,
        store: SettingsStore,
        pluginId: String,
        editState: MutableState<*>,
        statusState: MutableState<*>,
        pendingAction: MutableState<*>,
        scope: CoroutineScope,
    ) : this(1, setting, store, pluginId, editState, statusState, pendingAction, scope)

    /**
     * composerArg must be a Composer in both variants; changedArg is cast to Int only on the
     * setting path.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Any variant other than 0 takes the setting path.
        when (variant.toInt()) {
            0 -> {
                val state = subject as PanelState
                val config = source as PanelConfig
                val theme = editState as PanelTheme
                val layout = statusState as PanelLayout
                val onDismiss = pendingAction as Function0<*>
                val actions = scope as PanelActions
                val composer = composerArg as Composer
                // The panel gets flags built from a fixed constant, not from changedArg.
                val changedFlags = ChangedFlags.update(2097153)
                SettingsScreen.Panel(state, id, config, theme, layout, onDismiss, actions, composer, changedFlags)
                return Unit
            }

            else -> {
                val setting = subject as Setting
                val store = source as SettingsStore
                val edit = editState as MutableState<*>
                val status = statusState as MutableState<*>
                val pending = pendingAction as MutableState<*>
                val coroutineScope = scope as CoroutineScope
                val composer = composerArg as Composer
                val changed = changedArg as Int
                // Traced from the arguments: changed = 2 passes (0, false), and changed = 3 passes
                // (1, true). When shouldExecute returns false, the whole body is skipped through
                // skipToGroupEnd.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The sentinel is compared by identity to find a slot that has not been
                    // written yet.
                    val empty = ComposerSlots.EMPTY
                    when (setting) {
                        is Setting.Toggle -> {
                            composer.startReplaceGroup(1410942813)
                            val label = setting.label
                            // Only the exact strings "true" and "false" parse; "True", "1" or a
                            // missing key all fall back to setting.default.
                            val isToggleOn = store.read(id, setting.key)
                                ?.toBooleanStrictOrNull() ?: setting.default
                            // The non-short-circuit or makes every changed call run on each pass,
                            // because each call uses its own slot; stopping early would shift the
                            // later comparisons.
                            val invalid = composer.changedInstance(store) or composer.changed(id) or
                                composer.changedInstance(setting) or composer.changed(edit) or composer.changed(status)
                            var onToggleClick = composer.rememberedValue()
                            if (invalid || onToggleClick === empty) {
                                // The same handler class serves the Choice branch, where the last
                                // argument is 1 instead of 0.
                                val callback = SettingUpdateCallback(store, id, setting, edit, status, 0)
                                composer.updateRememberedValue(callback)
                                onToggleClick = callback
                            }
                            SettingsControls.LabeledToggle(
                                label, isToggleOn, onToggleClick as Function1<*, *>, false, setting.note,
                                composer, 0, 8
                            )
                            // Closes the group opened for the Toggle branch.
                            composer.endGroup(false)
                        }

                        is Setting.Choice -> {
                            composer.startReplaceGroup(789928973)
                            // The stored id is not checked against the options here; an unknown
                            // value is dealt with below.
                            val storedId = store.read(id, setting.key) ?: setting.default
                            val rowLabel = setting.label.uppercase(Locale.ROOT)
                            val currentOption = setting.options.firstOrNull { option -> option.id == storedId }
                            // A stored id that matches no option gives an empty header value.
                            val overrideLabel = currentOption?.label ?: ""
                            SettingHeader.show(rowLabel, overrideLabel, composer, 0)
                            Spacing.spacer(composer, Sizing.height(BaseModifier.INSTANCE, 8.0f))
                            val displayLabels = setting.options.map { option -> option.label }
                            // An unmatched id makes indexOfFirst return -1, which is raised to 0.
                            // For example, a stored "x" with no such option shows the first option
                            // as selected.
                            val selectedIndex = setting.options.indexOfFirst { option -> option.id == storedId }.coerceAtLeast(0)
                            val invalid = composer.changedInstance(store) or composer.changed(id) or
                                composer.changedInstance(setting) or composer.changed(edit) or composer.changed(status)
                            var onChoiceClick = composer.rememberedValue()
                            if (invalid || onChoiceClick === empty) {
                                val callback = SettingUpdateCallback(store, id, setting, edit, status, 1)
                                composer.updateRememberedValue(callback)
                                onChoiceClick = callback
                            }
                            SettingsControls.ChoiceSelector(displayLabels, selectedIndex, onChoiceClick as Function1<*, *>, composer, 0)
                            val note = setting.note
                            // The two group keys differ, so the composer treats "no note" and "has
                            // note" as different structures; both close at the first endGroup
                            // below.
                            if (note == null) {
                                composer.startReplaceGroup(790498163)
                            } else {
                                composer.startReplaceGroup(790498164)
                                SettingsControls.NoteText(
                                    note, Paddings.padding(BaseModifier.INSTANCE, 0.0f, 6.0f, 0.0f, 0.0f, 13),
                                    composer, 48, 0
                                )
                            }
                            composer.endGroup(false)
                            // Closes the group opened for the Choice branch.
                            composer.endGroup(false)
                        }

                        is Setting.MultiChoice -> {
                            composer.startReplaceGroup(790643492)
                            // A stored value of "a,,b" gives {a, b}. An empty stored string gives
                            // an empty set, so nothing is selected; only a missing key uses
                            // setting.default.
                            val storedSelectedIds = store.read(id, setting.key)
                                ?.split(',')
                                ?.filter { it.isNotEmpty() }
                                ?.toSet() ?: setting.default
                            val rowLabel = setting.label.uppercase(Locale.ROOT)
                            // Only ids that belong to an option are counted. With stored {a, z}
                            // and options a, b, c, the header reads "1 of 3".
                            val selectedCount = setting.options.count { option -> storedSelectedIds.contains(option.id) }
                            SettingHeader.show(rowLabel, "$selectedCount of ${setting.options.size}", composer, 0)
                            // This group wraps the option loop and is closed right after it.
                            composer.startReplaceGroup(1410987817)
                            for (option in setting.options) {
                                val label = option.label
                                val isChecked = storedSelectedIds.contains(option.id)
                                // The set and the option are included so that each cached callback
                                // holds the selection read in this pass.
                                val invalid = composer.changedInstance(storedSelectedIds) or composer.changedInstance(option) or
                                    composer.changedInstance(store) or composer.changed(id) or
                                    composer.changedInstance(setting) or composer.changed(edit) or composer.changed(status)
                                // Each loop pass takes the next remembered slot in order, so a
                                // callback is tied to its option's position in the list.
                                var onCheck = composer.rememberedValue()
                                if (invalid || onCheck === empty) {
                                    val callback = MultiChoiceToggleCallback(storedSelectedIds, option, store, id, setting, edit, status)
                                    composer.updateRememberedValue(callback)
                                    onCheck = callback
                                }
                                SettingsControls.LabeledToggle(label, isChecked, onCheck as Function1<*, *>, false, null, composer, 0, 24)
                            }
                            composer.endGroup(false)
                            val note = setting.note
                            if (note == null) {
                                composer.startReplaceGroup(791344339)
                            } else {
                                composer.startReplaceGroup(791344340)
                                SettingsControls.NoteText(
                                    note, Paddings.padding(BaseModifier.INSTANCE, 0.0f, 6.0f, 0.0f, 0.0f, 13),
                                    composer, 48, 0
                                )
                            }
                            composer.endGroup(false)
                            composer.endGroup(false)
                        }

                        is Setting.Text -> {
                            composer.startReplaceGroup(791478353)
                            // The text state is keyed only on key and id. A later store change
                            // does not reset the field text unless one of these changes.
                            val key: String = setting.key
                            val idChanged = composer.changed(id)
                            val invalid = composer.changed(key) or idChanged
                            var textState = composer.rememberedValue()
                            if (invalid || textState === empty) {
                                val storedText = store.read(id, setting.key)
                                // A missing stored value starts the field as an empty string.
                                textState = StateFactory.mutable(storedText ?: "")
                                composer.updateRememberedValue(textState)
                            }
                            val inputValue = textState as MutableState<*>
                            // The state's value must be a String, or the cast fails.
                            val currentText = inputValue.value as String
                            val fillWidth = Sizing.fillWidth(BaseModifier.INSTANCE, 1.0f)
                            // The change callback is rebuilt when the state object itself is
                            // replaced, for example after a key or id change above.
                            val inputInvalid = composer.changed(inputValue) or composer.changedInstance(store) or
                                composer.changed(id) or composer.changedInstance(setting)
                            var onInputChanged = composer.rememberedValue()
                            if (inputInvalid || onInputChanged === empty) {
                                val callback = StoreCallback(store, id, setting, inputValue, 8)
                                composer.updateRememberedValue(callback)
                                onInputChanged = callback
                            }
                            // The two SettingTextSlot instances differ only in their second
                            // argument, 0 and 1, and each is remembered under its own key.
                            TextInputs.Field(
                                currentText, onInputChanged as Function1<*, *>, fillWidth, false, null,
                                ComposableLambdas.remember(-129840687, SettingTextSlot(setting, 0), composer),
                                ComposableLambdas.remember(740980912, SettingTextSlot(setting, 1), composer),
                                null, false, null, null, null,
                                true, 0, 0, null, null, composer, 14156160, 12582912, 8257336
                            )
                            composer.endGroup(false)
                        }

                        is Setting.Action -> {
                            composer.startReplaceGroup(792181867)
                            // pending holds the key of the action in progress, or null.
                            val pendingKey = pending.value as String?
                            val displayLabel = if (pendingKey == setting.key) {
                                TextJoin.concat(setting.label, "\u2026")
                            } else {
                                setting.label
                            }
                            val invalid = composer.changed(pending) or composer.changedInstance(setting) or
                                composer.changedInstance(coroutineScope) or composer.changedInstance(store) or
                                composer.changed(id) or composer.changed(status)
                            var onActionClick = composer.rememberedValue()
                            if (invalid || onActionClick === empty) {
                                // The handler captures pending and status, so it can change both
                                // the running marker and the status shown.
                                val handler = ActionClickHandler(setting, coroutineScope, pending, store, id, status)
                                composer.updateRememberedValue(handler)
                                onActionClick = handler
                            }
                            // The button is enabled only while no action is running.
                            SettingsControls.FilterPickerCard(
                                displayLabel, onActionClick as Function0<*>, Sizing.fillWidth(BaseModifier.INSTANCE, 1.0f),
                                (pending.value as String?) == null, false, null, composer, 384, 48
                            )
                            // The note groups use their own keys here, just as in the Choice and
                            // MultiChoice branches.
                            val note = setting.note
                            if (note == null) {
                                composer.startReplaceGroup(792814483)
                            } else {
                                composer.startReplaceGroup(792814484)
                                SettingsControls.NoteText(
                                    note, Paddings.padding(BaseModifier.INSTANCE, 0.0f, 6.0f, 0.0f, 0.0f, 13),
                                    composer, 48, 0
                                )
                            }
                            composer.endGroup(false)
                            // Closes the group opened for the Action branch.
                            composer.endGroup(false)
                        }

                        else -> {
                            // Any other Setting subtype opens and closes an empty group, then
                            // calls Failures.noBranch; if that returns, invoke returns null
                            // instead of Unit.
                            composer.startReplaceGroup(1410944079)
                            composer.endGroup(false)
                            Failures.noBranch()
                            return null
                        }
                    }
                } else {
                    // Skipping keeps the slots written in the last composition, including the
                    // cached callbacks.
                    composer.skipToGroupEnd()
                }
                // Both the drawn path and the skipped path end here with Unit.
                return Unit
            }
        }
    }
}
