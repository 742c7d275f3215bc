/*
 * Renders a package-management section as Compose UI. renderPackages picks a layout from the
 * catalog state. renderInstalled lists installed extensions with toggle, settings, update and
 * remove controls, and renderAvailable lists catalog entries that can still be installed. An
 * install in progress shows its bar through renderInstallProgress under either list, and an
 * expanded installed entry shows renderSettings, which loads that plugin's Setting list in a
 * coroutine and draws one keyed row per setting. User actions reach DownloadHolder only through
 * callback objects cached in the composer's remembered slots and rebuilt when their inputs change.
 */
@file:JvmName("PackagesKt")
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import com.garmetix.app.R
import androidx.compose.runtime.Composer as Composer2
import androidx.compose.runtime.Composer.Companion as ComposerSlots
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda as Callback3
import androidx.compose.ui.Modifier as Modifier3
import unnamed.PackageEntry as CatalogEntry
import unnamed.PluginScreenCalls as UiHelpers
import unnamed.PluginScreenCalls as SettingsSectionsKt
import unnamed.PluginScreenCalls as PaddingForKt
import unnamed.PluginScreenCalls as LayoutModifiers
import unnamed.PluginScreenCalls as ColumnMeasurePolicy
import unnamed.PluginScreenCalls as Arrangement2
import unnamed.PluginScreenCalls as ComposeDefaults
import unnamed.PluginScreenCalls as ComposeModifiers
import unnamed.PluginScreenCalls as ComposeNodeFactory
import unnamed.PluginScreenCalls as Updater
import unnamed.PluginScreenCalls as AppColorsLocal
import unnamed.PluginScreenCalls as ProgressIndicator
import unnamed.PluginScreenCalls as Strings
import unnamed.PluginScreenCalls as Concat
import unnamed.PluginScreenCalls as InterpolationKt
import unnamed.PluginScreenCalls as RowMeasurePolicy
import unnamed.PluginScreenCalls as RowScopeImpl
import unnamed.PluginScreenCalls as ComposeHelpers
import unnamed.PluginScreenCalls as MutationStateRecord
import unnamed.PluginScreenCalls as Branches
import unnamed.PluginScreenCalls.spacedBy as SpacedBy
import unnamed.PluginScreenCalls.spacingAlignment as SpacingAlignment
import unnamed.SettingRowContent as SettingRow
import com.garmetix.plugin.api.Setting
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Lists catalog entries that are neither installed nor matched by packageList.findPlugin, each
 * with an install control, a metadata line and optional install progress. The changed and dirty
 * masks give each parameter a 3-bit slot: packageList at bits 0..2 (4 changed, 2 unchanged), state
 * at 3..5 (32/16) and holder at 6..8 (256/128).
 */
fun renderAvailable(packageList: PackageListState, state: CatalogViewState, holder: DownloadHolder, composer: Composer2, changed: Int) {
    composer.startRestartGroup(-574393839)
    // The instance check runs only when the caller left packageList's slot at zero; otherwise the
    // caller's bits are kept as given.
    var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(packageList)) 4 else 2) or changed else changed
    if ((changed and 48) == 0) {
        dirty = dirty or (if (composer.changedInstance(state)) 32 else 16)
    }
    if ((changed and 384) == 0) {
        // Bit 512 in changed picks an identity comparison for holder instead of an equality
        // comparison.
        val holderChanged = if ((changed and 512) == 0) composer.changed(holder) else composer.changedInstance(holder)
        dirty = dirty or (if (holderChanged) 256 else 128)
    }
    // 146 is 2+16+128, all three parameters marked unchanged with bit 0 clear, so the second
    // argument is false only in that case; any changed parameter or bit 0 makes it true.
    if (composer.shouldExecute(dirty and 1, (dirty and 147) != 146)) {
        val installedList = state.installed
        val progressMap = state.installProgress
        // The ids are collected into a set so that each catalog entry costs one lookup, not a scan
        // of the installed list.
        val installedIds = ArrayList<String>(installedList.size)
        for (extension in installedList) {
            installedIds.add(extension.manifest.id)
        }
        val installedIdSet = installedIds.toSet()
        // Offer only catalog entries that are not installed yet and that the catalog check lets through
        val filteredList = ArrayList<CatalogEntry>()
        for (entry in packageList.plugins) {
            if (!installedIdSet.contains(entry.id)) {
                val entryId = entry.id
                val installedEntry = packageList.findPlugin(entry.version, entryId)
                val isInstalled = installedEntry != null
                if (!isInstalled) {
                    filteredList.add(entry)
                }
            }
        }
        // With nothing to offer, the section draws nothing (not even its header) but still closes
        // the restart group and hands the scope an updater built from the same arguments before
        // leaving.
        if (filteredList.isEmpty()) {
            val duUpdateScope = composer.endRestartGroup()
            if (duUpdateScope != null) {
                duUpdateScope.updater = RenderAvailableUpdate(packageList, state, holder, changed, 0)
            }
            return
        }
        // A placeholder separates this section from the installed list above it, and only appears
        // when that list is non-empty. The empty group in the other branch keeps the group
        // structure on both paths.
        if (state.installed.isNotEmpty()) {
            composer.startReplaceableGroup(2058313314)
            UiHelpers.renderPlaceholder(0, composer)
            composer.end(false)
        } else {
            composer.startReplaceableGroup(-616780367)
            composer.end(false)
        }
        SettingsSectionsKt.drawLabelValue("AVAILABLE", Integer.toString(filteredList.size), composer, 6)
        val entryCount = filteredList.size
        // Each entry becomes a column node. The node is created on first composition and reused
        // afterwards, and it must exist before the Updater.set calls write its measure policy,
        // composition context, key hash and modifier. composer.end(true) at the bottom of the loop
        // closes it.
        for (index in 0 until entryCount) {
            val entry = filteredList.get(index)
            val entryModifierChain = PaddingForKt.padding(LayoutModifiers.fillWidthFraction(Modifier3.Companion, 1.0f), 0.0f, 10.0f, 0.0f, 0.0f, 13)
            val columnPolicy = ColumnMeasurePolicy.verticalArrangement(Arrangement2.rowDefault, ComposeDefaults.Top, composer, 0)
            val localMap = composer.compoundKeyHash.hashCode()
            val localProvider = composer.currentCompositionContext()
            val modifierMaterialized = ComposeModifiers.materialize(composer, entryModifierChain)
            composer.startNode()
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.constructor)
            } else {
                composer.useNode()
            }
            Updater.set(composer, columnPolicy, ComposeDefaults.SetMeasurePolicy)
            Updater.set(composer, localProvider, ComposeDefaults.End)
            val localMapSetter = ComposeDefaults.SetCompositeKeyHash
            val localMapHash = Integer.valueOf(localMap)
            Updater.set(composer, localMapHash, localMapSetter)
            val modifierSetter = ComposeDefaults.Modifier
            Updater.set(composer, modifierMaterialized, modifierSetter)
            val entryName = entry.name
            val entryId = entry.id
            val capabilities = entry.capabilities
            // 896 masks holder's slot: the install callback is rebuilt when holder reads as
            // changed (256), when bit 512 asks for an identity check that fails, or when the entry
            // instance changed. Otherwise the remembered InstallAction is reused, so
            // renderDeckItem keeps receiving the same lambda object.
            val installCallback = (((dirty and 896) == 256) || ((dirty and 512) != 0 && composer.changedInstance(holder))) or composer.changedInstance(entry)
            var nextCallbackCheck = composer.rememberedValue()
            if (installCallback || nextCallbackCheck === ComposerSlots.Empty) {
                nextCallbackCheck = InstallAction(holder, entry, 0)
                composer.updateRememberedValue(nextCallbackCheck)
            }
            val installLambda = nextCallbackCheck as Function0<Unit>
            // The icon follows the first matching capability in this priority order. An entry with
            // both "podcasts" and "radio-breaks" gets the radio-breaks icon, and an entry with
            // none of the three gets the fallback.
            val deviceMandatory = if (capabilities.contains("radio-breaks")) R.drawable.ic_fmi_lyrics
                else if (capabilities.contains("podcasts")) R.drawable.ic_fmi_output
                else if (capabilities.contains("link-import")) R.drawable.ic_fmi_songs
                else R.drawable.ic_fmi_queue
            val settingsSummaryLines = entry.summary
            // The fifth argument is false while installProgress holds this entry's id, and true
            // otherwise.
            UiHelpers.renderDeckItem(entryName, installLambda, deviceMandatory, settingsSummaryLines, !progressMap.containsKey(entryId), composer, 0, 0)
            val capabilityTexts = ArrayList<String>(capabilities.size)
            for (capability in capabilities) {
                // Known capability keys are turned into readable phrases. Any other key is shown
                // as its raw string.
                val description = when (capability) {
                    "podcasts" -> "find podcasts for Dyla to stream and download"
                    "radio-breaks" -> "speak between songs"
                    "link-import" -> "download music into your library"
                    "settings" -> "keep its own settings"
                    else -> capability
                }
                capabilityTexts.add(description)
            }
            val networkHosts = entry.network
            // netText is never null, so the metadata line always states network access, either "no
            // internet access of its own" or the hosts joined with ", ".
            val netText: String = if (networkHosts.isEmpty()) {
                "no internet access of its own"
            } else {
                Strings.join("internet: ", networkHosts.joinToString())
            }
            val mediaSources = entry.mediaSources
            var mediaText: String? = null
            // The media part is left null when there are no media sources, so listOfNotNull drops
            // it from the line.
            if (!mediaSources.isEmpty()) {
                mediaText = Strings.join("downloads from ", mediaSources.joinToString())
            }
            val byteSize = entry.size
            // Decimal units with rounding to the nearest unit. 999 gives "999 B", 1499 gives
            // (1499+500)/1000 = "1 KB", and 999499 gives "999 KB". From 999500 the value goes to
            // the MB branch, so 999500 shows "1.0 MB" rather than "1000 KB".
            val sizeText = if (byteSize < 1000L) {
                "$byteSize B"
            } else if (byteSize < 999500L) {
                "${(byteSize + 500L) / 1000L} KB"
            } else {
                // Locale.ROOT keeps a dot as the decimal separator whatever the device locale is.
                val megabyteString = String.format(Locale.ROOT, "%.1f MB", byteSize / 1000000.0)
                megabyteString
            }
            val attribution = entry.publisher
            // A blank publisher drops the attribution part instead of showing a bare "By ".
            val attributionText = if (attribution.isBlank()) null else "By ".plus(attribution)
            // For example, capabilities ["radio-breaks", "settings"] give "Can speak between
            // songs, keep its own settings".
            val capabilityText = if (capabilityTexts.isEmpty()) null else capabilityTexts.joinToString(prefix = "Can ")
            // The parts keep this order, and nulls are skipped. A blank publisher with no
            // capabilities, no hosts and no media sources, at 12000 bytes, yields "12 KB · no
            // internet access of its own".
            val metaText = listOfNotNull(attributionText, sizeText, capabilityText, netText, mediaText)
            val metaJoined = metaText.joinToString(" \u00b7 ")
            val metaModifier = PaddingForKt.padding(Modifier3.Companion, 0.0f, 2.0f, 0.0f, 0.0f, 13)
            UiHelpers.renderSmallLabel(metaJoined, metaModifier, composer, 48, 0)
            // The two group keys differ, so the progress content is kept apart from the empty case
            // when an install starts or ends for this id.
            val downloadState = progressMap.get(entryId)
            if (downloadState == null) {
                composer.startReplaceableGroup(890273582)
            } else {
                composer.startReplaceableGroup(890273583)
                val progress = downloadState
                renderInstallProgress(progress, composer, 0)
            }
            // The first end closes the progress group and the second closes the entry's column
            // node.
            composer.end(false)
            composer.end(true)
        }
    } else {
        composer.skipToGroupEnd()
    }
    val endScope = composer.endRestartGroup()
    val dduScope = endScope
    if (dduScope == null) {
        return
    }
    // On the normal path the updater is built with 1 as its last argument, where the empty-list
    // return above used 0.
    dduScope.updater = RenderAvailableUpdate(packageList, state, holder, changed, 1)
}

/**
 * Draws a full-width bar with an "Installing" label for one Busy value. A null progress gives an
 * indeterminate bar; otherwise the bar is determinate. Only one parameter is tracked, so the body
 * is skipped only when progress reads unchanged (2) and bit 0 is clear.
 */
fun renderInstallProgress(progress: Busy, composer: Composer2, changed: Int) {
    composer.startRestartGroup(1554364888)
    val dirty = changed or (if (composer.changedInstance(progress)) 4 else 2)
    if (composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
        // App colors are read from the composition local and supply the bar and track colors for
        // both kinds of bar.
        val appColors = composer.consume(AppColorsLocal.key)
        val modifierChain = PaddingForKt.padding(LayoutModifiers.fillWidthFraction(Modifier3.Companion, 1.0f), 0.0f, 6.0f, 0.0f, 0.0f, 13)
        val columnPolicy = ColumnMeasurePolicy.verticalArrangement(Arrangement2.rowDefault, ComposeDefaults.Top, composer, 0)
        val localMap = composer.compoundKeyHash.hashCode()
        val localProvider = composer.currentCompositionContext()
        val modifierMaterialized = ComposeModifiers.materialize(composer, modifierChain)
        composer.startNode()
        if (composer.inserting) {
            composer.createNode(ComposeNodeFactory.constructor)
        } else {
            composer.useNode()
        }
        Updater.set(composer, columnPolicy, ComposeDefaults.SetMeasurePolicy)
        Updater.set(composer, localProvider, ComposeDefaults.End)
        val localMapSetter = ComposeDefaults.SetCompositeKeyHash
        val localMapHash = Integer.valueOf(localMap)
        Updater.set(composer, localMapHash, localMapSetter)
        val modifierSetter = ComposeDefaults.Modifier
        Updater.set(composer, modifierMaterialized, modifierSetter)
        val progressValue = progress.progress
        if (progressValue == null) {
            composer.startReplaceableGroup(-1106161485)
            val indeterminatePadding = LayoutModifiers.height(LayoutModifiers.fillWidthFraction(Modifier3.Companion, 1.0f), 3.0f)
            ProgressIndicator.indeterminate(indeterminatePadding, appColors.progress, appColors.progressTrack, 0, 0.0f, composer, 6)
            composer.end(false)
        } else {
            composer.startReplaceableGroup(-1106357281)
            // The ProgressColorAction lambda is cached and rebuilt only when the progress value
            // itself changes, so the bar keeps the same lambda between identical values.
            val valueChanged = composer.changed(progressValue)
            var percentLambda = composer.rememberedValue()
            if (valueChanged || percentLambda === ComposerSlots.Empty) {
                percentLambda = ProgressColorAction(progressValue, 5)
                composer.updateRememberedValue(percentLambda)
            }
            val percentLambdaObj = percentLambda as Function0<Unit>
            val percentModifier = LayoutModifiers.height(LayoutModifiers.fillWidthFraction(Modifier3.Companion, 1.0f), 3.0f)
            ProgressIndicator.determinate(0.0f, 0, 48, appColors.progress, appColors.progressTrack, composer, percentModifier, percentLambdaObj, null)
            composer.end(false)
        }
        // The percentage is truncated, not rounded: 0.427 gives (42.7).toInt() = 42. A null value
        // shows an ellipsis instead.
        val progressLabel = if (progressValue != null) {
            Strings.format((progressValue * 100.0f).toInt(), " \u00b7 ", "%")
        } else {
            "\u2026"
        }
        val installingText = "Installing".plus(progressLabel)
        val labelModifier = PaddingForKt.padding(Modifier3.Companion, 0.0f, 4.0f, 0.0f, 0.0f, 13)
        UiHelpers.renderSmallLabel(installingText, labelModifier, composer, 48, 0)
        // Closes the column node opened above, after the bar and the label.
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val endRestart = composer.endRestartGroup()
    val updater = endRestart
    if (updater == null) {
        return
    }
    updater.updater = InstallProgressUpdate(15, changed, progress)
}

/**
 * Lists installed extensions. Each gets a separator (except the first), an enable toggle, optional
 * install progress, a row of action buttons and, when expanded, its settings panel. state has slot
 * 4/2 and holder has slot 32/16, so 18 means both are unchanged with bit 0 clear.
 */
fun renderInstalled(state: CatalogViewState, holder: DownloadHolder, composer: Composer2, changed: Int) {
    composer.startRestartGroup(-1725450190)
    val dirty = changed or (if (composer.changedInstance(state)) 4 else 2) or (if (composer.changed(holder)) 32 else 16)
    if (composer.shouldExecute(dirty and 1, (dirty and 19) != 18)) {
        val entries = state.installed
        // An empty installed list renders nothing, not even the header, and closes the restart
        // group early.
        if (entries.isEmpty()) {
            val siScope = composer.endRestartGroup()
            if (siScope != null) {
                siScope.updater = KeyedAction(state, holder, changed, 2)
            }
            return
        }
        SettingsSectionsKt.drawLabelValue("INSTALLED", Integer.toString(entries.size), composer, 6)
        var entryIndex = 0
        for (extension in entries) {
            // The index is used only to put a placeholder between entries, never before the first
            // one.
            val currentIndex = entryIndex++
            val manifest = extension.manifest
            val pluginId = manifest.id
            var stateFactory = composer.rememberedValue()
            if (stateFactory === ComposerSlots.Empty) {
                stateFactory = ValueFactory(19)
                composer.updateRememberedValue(stateFactory)
            }
            // The expand flag comes from rememberState with pluginId as its key array and the
            // cached ValueFactory as its initial-value source. Its Boolean value drives both the
            // Settings button label and whether renderSettings runs.
            val expandState = InterpolationKt.rememberState(arrayOf<Any?>(pluginId), stateFactory as Function0<Any?>, composer) as MutableState<Boolean>
            if (currentIndex > 0) {
                composer.startReplaceableGroup(1695159984)
                UiHelpers.renderPlaceholder(0, composer)
            } else {
                composer.startReplaceableGroup(1010368291)
            }
            composer.end(false)
            val displayName = manifest.name
            val isEnabled = extension.enabled
            // 112 masks holder's slot (bits 4..6), so 32 means holder changed. The toggle callback
            // is rebuilt when holder or pluginId changes, and reused otherwise.
            val togglePlugin = ((dirty and 112) == 32) or composer.changed(pluginId)
            var toggleCallback = composer.rememberedValue()
            if (togglePlugin || toggleCallback === ComposerSlots.Empty) {
                toggleCallback = ToggleAction(holder, pluginId, 10)
                composer.updateRememberedValue(toggleCallback)
            }
            val toggleLambda = toggleCallback as Function1<Boolean, Unit>
            // When the extension reports a disabled reason, that text replaces the usual
            // version-and-publisher line under the toggle.
            val versionInfo = extension.disabledReason ?: run {
                val versionName = manifest.versionName
                val publisherName = manifest.publisher
                Concat.join(versionName, " \u00b7 ", publisherName)
            }
            UiHelpers.renderToggle(displayName, isEnabled, toggleLambda, false, versionInfo, composer, 0, 8)
            val installState = state.installProgress.get(pluginId)
            if (installState == null) {
                composer.startReplaceableGroup(1010669455)
            } else {
                composer.startReplaceableGroup(1010669456)
                val progress = installState
                renderInstallProgress(progress, composer, 0)
            }
            composer.end(false)
            val actionsModifier = PaddingForKt.padding(LayoutModifiers.fillWidthFraction(Modifier3.Companion, 1.0f), 0.0f, 6.0f, 0.0f, 10.0f, 5)
            // The buttons are spaced 8 apart in a row node, which composer.end(true) after the
            // Remove button closes.
            val arrangement = SpacedBy(8.0f, true, SpacingAlignment(false))
            val rowPolicy = RowMeasurePolicy.rowPolicy(arrangement, ComposeDefaults.Start, composer, 6)
            val localMap = composer.compoundKeyHash.hashCode()
            val localProvider = composer.currentCompositionContext()
            val modifierMaterialized = ComposeModifiers.materialize(composer, actionsModifier)
            composer.startNode()
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.constructor)
            } else {
                composer.useNode()
            }
            Updater.set(composer, rowPolicy, ComposeDefaults.SetMeasurePolicy)
            Updater.set(composer, localProvider, ComposeDefaults.End)
            val localMapSetter = ComposeDefaults.SetCompositeKeyHash
            val localMapHash = Integer.valueOf(localMap)
            Updater.set(composer, localMapHash, localMapSetter)
            val modifierSetter = ComposeDefaults.Modifier
            Updater.set(composer, modifierMaterialized, modifierSetter)
            val hasSettings = manifest.capabilities.contains("settings")
            val rowScope = RowScopeImpl.INSTANCE
            // The Settings button appears only when the manifest declares the "settings"
            // capability and the extension is enabled. A disabled extension hides it even if its
            // panel is still marked expanded.
            if (hasSettings && extension.enabled) {
                composer.startReplaceableGroup(1906807847)
                val settingsLabel = if (expandState.value) "Hide settings" else "Settings"
                val toggleSettings = composer.changed(expandState)
                var settingsCallback = composer.rememberedValue()
                if (toggleSettings || settingsCallback === ComposerSlots.Empty) {
                    settingsCallback = ToggleSettingsAction(expandState, 26)
                    composer.updateRememberedValue(settingsCallback)
                }
                val settingsLambda = settingsCallback as Function0<Unit>
                // Each visible button gets weight 1, so the row is shared equally: two buttons
                // take half each, three take a third each.
                val settingsParentModifier = RowScopeImpl.weight(rowScope, 1.0f)
                UiHelpers.renderChoiceButton(settingsLabel, settingsLambda, settingsParentModifier, false, false, null, composer, 0, 56)
                composer.end(false)
            } else {
                composer.startReplaceableGroup(1906930855)
                composer.end(false)
            }
            // The Update button appears only when extension.update is non-null. Its callback is
            // keyed on holder and on that update object.
            val updateInfo = extension.update
            if (updateInfo == null) {
                composer.startReplaceableGroup(1906963621)
                composer.end(false)
            } else {
                composer.startReplaceableGroup(1906963622)
                val updateVersion = updateInfo
                val updateLabel = Strings.join("Update \u00b7 ", updateVersion.version)
                val installUpdate = ((dirty and 112) == 32) or composer.changedInstance(updateVersion)
                var installUpdateCallback = composer.rememberedValue()
                if (installUpdate || installUpdateCallback === ComposerSlots.Empty) {
                    installUpdateCallback = InstallAction(holder, updateVersion, 1)
                    composer.updateRememberedValue(installUpdateCallback)
                }
                val installUpdateLambda = installUpdateCallback as Function0<Unit>
                val updateButtonModifier = RowScopeImpl.weight(rowScope, 1.0f)
                UiHelpers.renderChoiceButton(updateLabel, installUpdateLambda, updateButtonModifier, false, true, null, composer, 24576, 40)
                composer.end(false)
            }
            val removeLabel = "Remove"
            val removePlugin = ((dirty and 112) == 32) or composer.changed(pluginId)
            var removeCallback = composer.rememberedValue()
            if (removePlugin || removeCallback === ComposerSlots.Empty) {
                // Remove uses the same InstallAction type as install and update, with pluginId and
                // 8 as its other arguments, and is rebuilt when holder or pluginId changes.
                removeCallback = InstallAction(holder, pluginId, 8)
                composer.updateRememberedValue(removeCallback)
            }
            val removeLambda = removeCallback as Function0<Unit>
            val removeButtonModifier = RowScopeImpl.weight(rowScope, 1.0f)
            UiHelpers.renderChoiceButton(removeLabel, removeLambda, removeButtonModifier, false, false, null, composer, 6, 56)
            composer.end(true)
            if (expandState.value) {
                composer.startReplaceableGroup(1695191547)
                // Passing dirty and 112 keeps holder's bits in place: renderSettings also keeps
                // holder in slot 32/16. Its pluginId slot stays zero, so renderSettings checks
                // pluginId itself.
                renderSettings(pluginId, holder, composer, dirty and 112)
            } else {
                composer.startReplaceableGroup(1011357315)
            }
            composer.end(false)
        }
    } else {
        composer.skipToGroupEnd()
    }
    val endRestartGroup = composer.endRestartGroup()
    val endScope = endRestartGroup
    if (endScope == null) {
        return
    }
    endScope.updater = KeyedAction(state, holder, changed, 1)
}

/**
 * Chooses what the packages section shows from state.state. Idle and ComingSoon show a message
 * followed by the installed list. Available shows the installed list and then the catalog.
 * Unavailable shows an error, the installed list and, if present, the cached catalog.
 */
fun renderPackages(state: CatalogViewState, holder: DownloadHolder, composer: Composer2, changed: Int) {
    val catalogState = state.state
    composer.startRestartGroup(-696443409)
    val dirty = changed or (if (composer.changedInstance(state)) 4 else 2) or (if (composer.changed(holder)) 32 else 16)
    if (composer.shouldExecute(dirty and 1, (dirty and 19) != 18)) {
        val effectKey = Unit
        // The PackagesEffect block is rebuilt only when holder reads as changed. It runs through
        // runOnComposition under the constant Unit key.
        val effectChanged = (dirty and 112) == 32
        var effectCallback = composer.rememberedValue()
        if (effectChanged || effectCallback === ComposerSlots.Empty) {
            effectCallback = PackagesEffect(6, holder, null)
            composer.updateRememberedValue(effectCallback)
        }
        ComposeHelpers.runOnComposition(composer, effectKey, effectCallback as Function2<CoroutineScope, Continuation<Unit>, Any>)
        when (catalogState) {
            PackagesState.Idle -> {
                composer.startReplaceableGroup(1241628722)
                val idleText = "Checking for packages\u2026"
                val idleModifier = PaddingForKt.paddingVertical(Modifier3.Companion, 0.0f, 6.0f, 1)
                UiHelpers.renderSmallLabel(idleText, idleModifier, composer, 54, 0)
                composer.end(false)
            }
            PackagesState.ComingSoon -> {
                composer.startReplaceableGroup(1241780436)
                val comingSoonText = "Coming soon \u00b7 Packages will add features to Dyla \u2014 news, podcasts and more \u2014 installed and removed in a tap."
                val comingSoonModifier = PaddingForKt.paddingVertical(Modifier3.Companion, 0.0f, 6.0f, 1)
                UiHelpers.renderSmallLabel(comingSoonText, comingSoonModifier, composer, 48, 0)
                composer.end(false)
            }
            is Available -> {
                composer.startReplaceableGroup(1242335522)
                val catalogValue = catalogState.catalog
                // 126 keeps bits 1..6, so state's and holder's slots go through unchanged, because
                // renderInstalled uses the same slot positions.
                renderInstalled(state, holder, composer, dirty and 126)
                // Shifting by 3 moves state and holder into renderAvailable's second and third
                // slots. For example, state changed (4) and holder unchanged (16) give 20, and 20
                // shl 3 = 160 = 32+128. The packageList slot stays zero, so renderAvailable checks
                // it itself.
                renderAvailable(catalogValue, state, holder, composer, (dirty shl 3) and 1008)
                composer.end(false)
            }
            is Unavailable -> {
                composer.startReplaceableGroup(1242086282)
                val errorText = "Couldn't reach the package catalog. Installed packages keep working."
                val errorModifier = PaddingForKt.paddingVertical(Modifier3.Companion, 0.0f, 6.0f, 1)
                UiHelpers.renderSmallLabel(errorText, errorModifier, composer, 48, 0)
                renderInstalled(state, holder, composer, dirty and 126)
                val cachedCatalog = catalogState.cached
                // With no cached catalog, only the error text and the installed list are shown.
                if (cachedCatalog == null) {
                    composer.startReplaceableGroup(1242233004)
                } else {
                    composer.startReplaceableGroup(1242233005)
                    val cachedPackages = cachedCatalog
                    renderAvailable(cachedPackages, state, holder, composer, (dirty shl 3) and 1008)
                }
                composer.end(false)
                composer.end(false)
            }
            else -> {
                composer.startReplaceableGroup(732787330)
                composer.end(false)
                Branches.unmatched()
                return
            }
        }
        // Available and Unavailable already drew the installed list inside their own branches.
        // Only Idle and ComingSoon add it here, below their message.
        when (catalogState) {
            is PackagesState.ComingSoon, is PackagesState.Idle -> {
                composer.startReplaceableGroup(1242669826)
                renderInstalled(state, holder, composer, dirty and 126)
                composer.end(false)
            }
            else -> {
                composer.startReplaceableGroup(1242716915)
                composer.end(false)
            }
        }
    } else {
        composer.skipToGroupEnd()
    }
    val endRestart = composer.endRestartGroup()
    val endScope = endRestart
    if (endScope == null) {
        return
    }
    endScope.updater = KeyedAction(state, holder, changed, 0)
}

/**
 * Shows one plugin's settings: it loads a List<Setting> in a coroutine, then draws an error line,
 * nothing while loading, or one row per setting. pluginId has slot 4/2 and holder has slot 32/16.
 */
fun renderSettings(pluginId: String, holder: DownloadHolder, composer: Composer2, changed: Int) {
    composer.startRestartGroup(-1036566086)
    val dirty = changed or (if (composer.changed(pluginId)) 4 else 2) or (if (composer.changed(holder)) 32 else 16)
    if (composer.shouldExecute(dirty and 1, (dirty and 19) != 18)) {
        // Bits 0..3 of dirty tell whether pluginId changed; every per-plugin state is reset when it does
        val composeKeyChanged = dirty and 14
        val composerEmpty = ComposerSlots.Empty
        var shouldUpdate = composeKeyChanged == 4
        var stateSnapshot = composer.rememberedValue()
        if (shouldUpdate || stateSnapshot === composerEmpty) {
            stateSnapshot = MutationStateRecord.mutableStateOf(null)
            composer.updateRememberedValue(stateSnapshot)
        }
        // A null value means the settings are not loaded yet. SettingsLoad is given this state and
        // the error flag to fill in.
        val settingsState = stateSnapshot as MutableState<List<Setting>?>
        shouldUpdate = composeKeyChanged == 4
        var errorState = composer.rememberedValue()
        if (shouldUpdate || errorState === composerEmpty) {
            errorState = MutationStateRecord.mutableStateOf(false)
            composer.updateRememberedValue(errorState)
        }
        val errorStateSnapshot = errorState as MutableState<Boolean>
        shouldUpdate = composeKeyChanged == 4
        var countState = composer.rememberedValue()
        if (shouldUpdate || countState === composerEmpty) {
            countState = MutationStateRecord.mutableStateOf(0)
            composer.updateRememberedValue(countState)
        }
        // settingCount is passed to every SettingRow, and its current value is one of the keys
        // handed to rememberCoroutine along with pluginId.
        val settingCount = countState as MutableState<Int>
        shouldUpdate = composeKeyChanged == 4
        var rowStateValue = composer.rememberedValue()
        if (shouldUpdate || rowStateValue === composerEmpty) {
            rowStateValue = MutationStateRecord.mutableStateOf(null)
            composer.updateRememberedValue(rowStateValue)
        }
        val rowState = rowStateValue as MutableState<Any?>
        var coroutineScope = composer.rememberedValue()
        // Unlike the states above, the coroutine scope is created once and kept even when pluginId
        // changes.
        if (coroutineScope === composerEmpty) {
            coroutineScope = ComposeHelpers.rememberCoroutineScope(EmptyCoroutineContext, composer)
            composer.updateRememberedValue(coroutineScope)
        }
        val scopeHandle = coroutineScope as CoroutineScope
        val observedCount = settingCount.value
        // The load block is rebuilt when holder changed, pluginId changed, or either state object
        // it writes to differs from the last composition.
        shouldUpdate = ((dirty and 112) == 32) or (composeKeyChanged == 4) or composer.changed(settingsState) or composer.changed(errorStateSnapshot)
        var coroutineBlock = composer.rememberedValue()
        if (shouldUpdate || coroutineBlock === composerEmpty) {
            coroutineBlock = SettingsLoad(holder, pluginId, settingsState, errorStateSnapshot)
            composer.updateRememberedValue(coroutineBlock)
        }
        ComposeHelpers.rememberCoroutine(pluginId, observedCount, coroutineBlock as Function2<CoroutineScope, Continuation<Unit>, Any>, composer)
        val extension2 = Modifier3.Companion
        // A failed read shows a single message, then closes the restart group and returns, so no
        // rows are drawn.
        if (errorStateSnapshot.value) {
            composer.startReplaceableGroup(475226553)
            UiHelpers.renderSmallLabel(
                "Its settings could not be read.",
                PaddingForKt.padding(extension2, 0.0f, 0.0f, 0.0f, 8.0f, 7),
                composer,
                54,
                0
            )
            composer.end(false)
            val errorScope = composer.endRestartGroup()
            if (errorScope != null) {
                errorScope.updater = SettingsBlockUpdate(pluginId, holder, changed, 0)
            }
            return
        }
        // This empty group keeps the same group position that the error branch fills when the
        // error flag is set.
        composer.startReplaceableGroup(475333224)
        composer.end(false)
        val currentSettings = settingsState.value
        // While settings are still null, nothing is drawn. Once the load sets the value, the state
        // change brings the function back through here.
        if (currentSettings == null) {
            val endRestartGroup = composer.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.updater = SettingsBlockUpdate(pluginId, holder, changed, 1)
            }
            return
        }
        shouldUpdate = composeKeyChanged == 4
        var settingRefresh = composer.rememberedValue()
        if (shouldUpdate || settingRefresh === composerEmpty) {
            settingRefresh = MutationStateRecord.mutableStateOf(0)
            composer.updateRememberedValue(settingRefresh)
        }
        // The value of this counter is used as the key of every row group below. Changing it
        // changes those keys, so each row's content is treated as new and its remembered state
        // starts fresh.
        val settingsStateSafe = settingRefresh as MutableState<Int>
        val fillWidth = LayoutModifiers.fillWidthFraction(extension2, 1.0f)
        val mediaModifier = PaddingForKt.padding(fillWidth, 0.0f, 0.0f, 0.0f, 8.0f, 7)
        val mediaArrangement = Arrangement2.rowDefault
        val columnPolicy = ColumnMeasurePolicy.verticalArrangement(mediaArrangement, ComposeDefaults.Top, composer, 0)
        val compositionHash = composer.compoundKeyHash.hashCode()
        val compositionContext = composer.currentCompositionContext()
        val mediaChain = mediaModifier
        val materializedModifier = ComposeModifiers.materialize(composer, mediaChain)
        composer.startNode()
        if (composer.inserting) {
            composer.createNode(ComposeNodeFactory.constructor)
        } else {
            composer.useNode()
        }
        Updater.set(composer, columnPolicy, ComposeDefaults.SetMeasurePolicy)
        Updater.set(composer, compositionContext, ComposeDefaults.End)
        val hashSetter = ComposeDefaults.SetCompositeKeyHash
        val hashValue = Integer.valueOf(compositionHash)
        Updater.set(composer, hashValue, hashSetter)
        val modifierSetter = ComposeDefaults.Modifier
        Updater.set(composer, materializedModifier, modifierSetter)
        composer.startReplaceableGroup(-1889428259)
        // Each row gets the setting, holder, pluginId and the shared refresh, count and row states
        // plus the coroutine scope. An 8-high spacer follows every row, including the last.
        for (currentSetting in currentSettings) {
            val keyedSlotId = settingsStateSafe.value
            val settingRowRef = SettingRow(
                currentSetting,
                holder,
                pluginId,
                settingsStateSafe,
                settingCount,
                rowState,
                scopeHandle
            )
            val keyedLambda = ComposeModifiers.composableLambda(300909208, settingRowRef, composer)
            renderKeyedGroup(keyedSlotId, keyedLambda, composer, 0x30)
            Updater.spacer(composer, LayoutModifiers.height(extension2, 8.0f))
        }
        composer.end(false)
        // The first end closes the rows group opened before the loop, and the second closes the
        // settings column node.
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val endRestartGroup2 = composer.endRestartGroup()
    val endScope = endRestartGroup2
    if (endScope != null) {
        endScope.updater = SettingsBlockUpdate(pluginId, holder, changed, 2)
    }
}

/**
 * Runs content inside a group keyed by index, so a new index makes the composer treat the content
 * as a fresh group. Only index is compared. With the caller's 0x30, an unchanged index gives 50
 * and 50 and 19 = 18, which skips the body; a changed index gives 52 and 52 and 19 = 16, which
 * runs it.
 */
fun renderKeyedGroup(index: Int, content: Callback3, composer: Composer2, changed: Int) {
    composer.startRestartGroup(-653694662)
    val dirty = changed or (if (composer.changedInt(index)) 4 else 2)
    if (composer.shouldExecute(dirty and 1, (dirty and 19) != 18)) {
        composer.startReplaceableGroupKeyed(-1135342316, index)
        content.invoke(composer, 6)
        composer.end(false)
    } else {
        composer.skipToGroupEnd()
    }
    val endRestartGroup = composer.endRestartGroup()
    val endScope = endRestartGroup
    if (endScope == null) {
        return
    }
    // The updater keeps index, content and the caller's original changed value.
    endScope.updater = KeyedAction2(index, content, changed)
}
