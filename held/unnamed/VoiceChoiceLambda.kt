/*
 * Renders voice settings as a composable lambda with two modes picked by kind. Kind 0 draws a
 * scrollable column, at most 360 wide, holding the Automatic, Piper and two Kokoro options
 * followed by one row per installed voice, with a divider before each later row. Kind 1 hands the
 * stored strings and flags to VoiceSettingsContent.render. In kind 0, each row's click callback is
 * stored in the composer and rebuilt only when its inputs change or nothing has been stored yet.
 */
package unnamed

class VoiceChoiceLambda private constructor(
    val kind: Byte,
    val selectedVoice: String?,
    val payload: Any?,
    val extra: Any?,
    val enabled: Boolean,
    val selected: Boolean,
) : (Any?, Any?) -> Any? {

    /**
     * Builds kind 1; the changed argument is not stored, and invoke later computes its own flags.
     */
    constructor(
        selectedVoice: String?,
        payload: String?,
        extra: String?,
        enabled: Boolean,
        selected: Boolean,
        changed: Int,
    ) : this(1, selectedVoice, payload, extra, enabled, selected)

    /**
     * Builds kind 0; payload is the selection callback and extra is the list whose entries invoke
     * casts to InstalledVoice.
     */
    constructor(
        enabled: Boolean,
        selectedVoice: String?,
        payload: Function1<*, *>,
        selected: Boolean,
        extra: List<*>,
    ) : this(0, selectedVoice, payload, extra, enabled, selected)

    override fun invoke(composer: Any?, changed: Any?): Any? = when (kind.toInt()) {
        0 -> {
            val onSelect = payload as Function1<*, *>
            val voices = extra as List<*>
            val ui = composer as UiComposer
            val flags = changed as Int
            // The low two bits of the changed flags feed shouldRun; for example, flags 2 passes
            // (0, false). When it returns false, skipRest replaces the whole body.
            if (ui.shouldRun(flags and 1, (flags and 3) != 2)) {
                val modifier = SemanticsModifiers.withSemantics(
                    ScrollModifiers.scroll(
                        SizeModifiers.limitWidth(ModifierBase.empty, 0.0f, 360.0f, 1),
                        ScrollModifiers.rememberState(ui),
                        true
                    ),
                    false,
                    SemanticsBlock(26)
                )
                val policy = ColumnLayouts.policy(Arrangements.top, LayoutKeys.startAlignment, ui, 0)
                val keyHash = ui.keyHash.hashCode()
                val locals = ui.currentLocals()
                val materialized = ModifierMaterializer.materialize(ui, modifier)
                // The layout node is created while the composer is inserting and reused otherwise,
                // then the policy, locals, key hash and materialized modifier are written into it.
                ui.startNode()
                if (ui.inserting) {
                    ui.createNode(NodeFactories.layoutNode)
                } else {
                    ui.reuseNode()
                }
                NodeUpdater.set(ui, policy, LayoutKeys.setPolicy)
                NodeUpdater.set(ui, locals, LayoutKeys.setLocals)
                NodeUpdater.set(ui, keyHash, LayoutKeys.setKeyHash)
                NodeUpdater.flush(ui)
                NodeUpdater.set(ui, materialized, LayoutKeys.setModifier)
                val empty = ComposerSentinels.empty
                // Both branches open and close one group, each with its own key, but only the
                // enabled branch emits the Automatic row and its divider.
                if (enabled) {
                    ui.startGroup(-162150303)
                    // Automatic counts as selected whenever no voice id is set.
                    val automaticSelected = selectedVoice == null
                    val changedAutomatic = ui.changed(onSelect)
                    var onAutomatic = ui.remembered()
                    // The stored callback is reused unless onSelect changed or the slot still
                    // holds the empty sentinel, as on first composition.
                    if (changedAutomatic || onAutomatic === empty) {
                        onAutomatic = CallbackLambda(onSelect, 7)
                        ui.remember(onAutomatic)
                    }
                    SettingsRows.option(
                        "Automatic", "Kokoro 7M with an Android backup", automaticSelected,
                        onAutomatic as Function0<*>, ui, 54
                    )
                    SettingsRows.divider(0, ui)
                    ui.end(false)
                } else {
                    ui.startGroup(-161936961)
                    ui.end(false)
                }
                // Piper is selected for any id in VoiceCatalog.piperIds; its callback also
                // captures selectedVoice, so a change to that id rebuilds it too.
                val piperSelected = VoiceCatalog.piperIds.contains(selectedVoice)
                val changedPiper = ui.changed(onSelect) or ui.changed(selectedVoice)
                var onPiper = ui.remembered()
                if (changedPiper || onPiper === empty) {
                    onPiper = SelectionLambda(3, selectedVoice, onSelect)
                    ui.remember(onPiper)
                }
                SettingsRows.option(
                    "Piper", "Offline VITS \u00b7 Low / Medium \u00b7 best for news", piperSelected,
                    onPiper as Function0<*>, ui, 54
                )
                SettingsRows.divider(0, ui)
                // The compact row is selected only for this exact id string.
                val compactSelected = selectedVoice == "dyla:koko-7m"
                val changedCompact = ui.changed(onSelect)
                var onCompact = ui.remembered()
                if (changedCompact || onCompact === empty) {
                    onCompact = CallbackLambda(onSelect, 8)
                    ui.remember(onCompact)
                }
                SettingsRows.option(
                    "Kokoro 7M", "Compact \u00b7 lower memory", compactSelected,
                    onCompact as Function0<*>, ui, 54
                )
                SettingsRows.divider(0, ui)
                val changedFull = ui.changed(onSelect)
                var onFull = ui.remembered()
                if (changedFull || onFull === empty) {
                    onFull = CallbackLambda(onSelect, 9)
                    ui.remember(onFull)
                }
                // Unlike the other fixed rows, this one takes its selected state from the stored
                // flag rather than comparing selectedVoice.
                SettingsRows.option(
                    "Kokoro 82M", "Full model \u00b7 more memory", selected,
                    onFull as Function0<*>, ui, 54
                )
                // Installed voices sit in their own group, and each row passes 48 where the fixed
                // rows pass 54.
                ui.startGroup(-5195749)
                for (entry in voices) {
                    val voice = entry as InstalledVoice
                    SettingsRows.divider(0, ui)
                    val name = voice.name
                    val voiceSelected = voice.id == selectedVoice
                    // The callback is rebuilt when onSelect changes or a different voice instance
                    // appears at this position.
                    val changedVoice = ui.changed(onSelect) or ui.instanceChanged(voice)
                    var onVoice = ui.remembered()
                    if (changedVoice || onVoice === empty) {
                        onVoice = BoundCallbackLambda(onSelect, voice, 15)
                        ui.remember(onVoice)
                    }
                    SettingsRows.option(
                        name, "Installed Android voice", voiceSelected,
                        onVoice as Function0<*>, ui, 48
                    )
                }
                // end(false) closes the voices group opened above, and end(true) is the closing
                // call for the column node.
                ui.end(false)
                ui.end(true)
            } else {
                ui.skipRest()
            }
            Unit
        }

        else -> {
            val label = payload as String?
            val description = extra as String?
            val ui = composer as UiComposer
            // The changed argument passed to invoke is not read here; the flags come from
            // ChangedFlags.update(1).
            val flags = ChangedFlags.update(1)
            VoiceSettingsContent.render(selectedVoice, label, description, enabled, selected, ui, flags)
            Unit
        }
    }
}
