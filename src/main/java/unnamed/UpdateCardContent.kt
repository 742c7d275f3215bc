/*
 * Renders one of three composable bodies, chosen by kind: a game session card, a labeled row item,
 * or an update panel with status text, release notes, progress, action buttons and three
 * preference switches. The four untyped slots hold the inputs for that variant and are cast back
 * inside invoke, so the slot order used at construction must match the casts for that kind. Each
 * branch runs only when the composer says it should and otherwise skips to the group end. Optional
 * UI is wrapped in keyed groups, and click lambdas are cached in remembered slots and rebuilt when
 * their captured inputs change.
 */
package unnamed

import java.text.DateFormat
import java.util.Date
import android.content.Context as ActionCallbacks
import androidx.compose.foundation.layout.RowScope as ItemRowScope
import androidx.compose.runtime.Composer as UiComposer
import androidx.compose.runtime.Composer.Companion as SlotDefaults
import unnamed.ChannelGate as WebContent
import unnamed.InstallingState as UpdateInstalling
import unnamed.PluginScreenCalls as ProgressBars
import unnamed.UpdateCardCalls as ItemContents
import unnamed.UpdateCardCalls as Paddings
import unnamed.UpdateCardCalls as Sizing
import unnamed.UpdateCardCalls as Spacing
import unnamed.UpdateCardCalls as States
import unnamed.UpdateCardCalls as UiKit
import unnamed.UpdateCardCalls as UiModifier
import unnamed.UpdateState as UpdateUiState

/**
 * Holds one variant's inputs. Kind 0 reads the slots as session, together state, action and
 * observable state. Kind 1 reads first, third and fourth as label provider, click handler and
 * trailing content. Any other kind reads them as skin, updater, context and update state.
 */
class UpdateCardContent(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Byte
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds a kind 1 instance, putting onClick in the third slot and trailing in the fourth, the
     * reverse of their parameter order, which is what the kind 1 casts expect.
     */
    constructor(
        labelProvider: (UiComposer, Int) -> String,
        spec: LabelSpec,
        trailing: Function3<*, *, *, *>,
        onClick: () -> Unit
    ) : this(labelProvider, spec, onClick, trailing, 1)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(scope: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        // Sentinel that rememberedValue returns for a slot never written; every branch compares
        // against it to detect first composition.
        val empty = SlotDefaults.empty
        when (kind) {
            0.toByte() -> {
                val session = first as GameSession?
                val together = second as TogetherState
                val onAction = third as () -> Unit
                val state = fourth as ObservableState
                val composer = composerArg as UiComposer
                val flags = flagsArg as Int
                // The second argument is false only when bit 0x10 is set and bit 0x1 is clear, so
                // flags 16 gives false while 0 or 17 give true; when the body does not run,
                // skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    var remembered = composer.rememberedValue()
                    if (remembered === empty) {
                        // On first composition the remembered state is seeded with the incoming
                        // session, which may be null; later passes reuse the same state object.
                        remembered = States.createState(session)
                        composer.updateRememberedValue(remembered)
                    }
                    // Keeps showing the last known session while the current one is null
                    val lastSession = remembered as ObservableState
                    if (session != null) {
                        lastSession.value = session
                    }
                    // shown comes from the remembered state rather than from session, so it is
                    // null only if no non-null session has arrived since that state was first
                    // remembered.
                    val shown = lastSession.value as GameSession?
                    if (shown == null) {
                        // The empty branch still opens and closes its own keyed group, so slots
                        // remembered inside the card group are not read by the wrong branch after
                        // a switch.
                        composer.startGroup(-1196785142)
                        composer.endGroup(false)
                    } else {
                        composer.startGroup(-1196785141)
                        val name = together.name
                        val active = together.active
                        val details = together.details
                        // The dismiss lambda is rebuilt only on first pass or when onAction
                        // changes; state is captured but not compared, so a new state object alone
                        // keeps the cached lambda.
                        val changed = composer.changed(onAction)
                        var onDismiss = composer.rememberedValue()
                        if (changed || onDismiss === empty) {
                            onDismiss = StateAction(onAction, state, 1)
                            composer.updateRememberedValue(onDismiss)
                        }
                        // onAction reaches the card twice: directly, and wrapped with state inside
                        // the cached dismiss lambda.
                        UiKit.sessionCard(
                            shown, name, active, details, onAction, onDismiss as () -> Unit,
                            Paddings.pad(UiModifier.root, 0f, 0f, 0f, 8f, 7), composer, 1572864
                        )
                        composer.endGroup(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1.toByte() -> {
                val labelProvider = first as (UiComposer, Int) -> String
                val trailing = fourth as Function3<*, *, *, *>
                val onClick = third as () -> Unit
                val rowScope = scope as ItemRowScope
                val composer = composerArg as UiComposer
                var flags = flagsArg as Int
                // When the caller left bits 1 and 2 unset, the branch derives them itself: 2 if
                // rowScope is unchanged, 4 if it changed, so flags 0 with an unchanged scope
                // becomes 2.
                if ((flags and 6) == 0) {
                    flags = flags or if (!composer.changed(rowScope)) 2 else 4
                }
                // Same skip test with a wider mask: flags 18 (0x10 plus the unchanged bit 2)
                // skips, while flags 20 runs because the masked value is 16, not 18.
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    // The label is resolved during composition by calling the provider with this
                    // composer and 0.
                    val label = labelProvider.invoke(composer, 0)
                    // isBlank also treats whitespace-only labels as blank, so those go to
                    // Validation.fail too.
                    if (label.isBlank()) {
                        Validation.fail("Label must not be blank")
                    }
                    // flags shl 9 and 0x1c00 moves bits 1 to 3 up to bits 10 to 12 for the callee;
                    // for example, flags 4 becomes 0x800.
                    ItemContents.labeledItem.invoke(
                        UiModifier.root, label, true, rowScope, trailing, onClick, composer, flags shl 9 and 0x1c00
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val skin = first as IpodSkin
                val updater = second as WebContent
                val callbacks = third as ActionCallbacks
                val uiState = fourth as ObservableState
                val composer = composerArg as UiComposer
                val flags = flagsArg as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val status = (uiState.value as UpdateUiState).status
                    // This when has no else, so the language requires it to cover every status,
                    // and a new status type needs a case here; idle and checking are matched by
                    // equality, the rest by type.
                    val text = when (status) {
                        UpdateIdle -> {
                            val checkedAt = (uiState.value as UpdateUiState).lastChecked
                            if (checkedAt != null) {
                                val millis = checkedAt.toLong()
                                // Whole minutes since the last check, truncated, so 119999 ms
                                // gives 1; a timestamp in the future gives a negative count, which
                                // falls into "just now".
                                val minutes = (System.currentTimeMillis() - millis) / 60000L
                                // Under 1440 minutes (one day), ages are shown in whole hours by
                                // integer division, so 150 minutes reads "2 h ago"; older checks
                                // show a date instead.
                                val ago = if (minutes < 1L) {
                                    "just now"
                                } else if (minutes < 60L) {
                                    "$minutes min ago"
                                } else if (minutes < 1440L) {
                                    "${minutes / 60L} h ago"
                                } else {
                                    // The medium date style follows the device's default locale
                                    // and time zone.
                                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(millis))
                                }
                                "Checked $ago."
                            } else {
                                "Dyla checks for updates by itself."
                            }
                        }
                        UpdateChecking -> "Checking for updates\u2026"
                        is UpdateLatest -> "You have the newest Dyla."
                        is UpdateAvailable -> {
                            // The size is bytes divided by 1048576 and rounded to whole MB by
                            // %.0f, so 125829120 bytes reads "120 MB"; the percentage on the
                            // downloading line is truncated by toInt, so progress 0.459 shows 45%.
                            val release = status.release
                            "Dyla ${release.version} is out (${String.format("%.0f MB", release.sizeBytes / 1048576.0)})."
                        }
                        is UpdateDownloading ->
                            "Downloading Dyla ${status.release.version}\u2026 ${(status.progress * 100.0f).toInt()}%"
                        is UpdateReady -> "Dyla ${status.release.version} is ready to install. Dyla restarts with it."
                        is UpdateInstalling -> "Installing Dyla ${status.release.version}\u2026"
                        is UpdateFailed -> status.message
                    }
                    // The status text always renders first; notes, progress, buttons and switches
                    // follow below it.
                    UiKit.bodyText(text, null, composer, 0, 2)
                    // Only available, ready and downloading statuses supply release notes here;
                    // other statuses show none.
                    val release = when (status) {
                        is UpdateAvailable -> status.release
                        is UpdateReady -> status.release
                        is UpdateDownloading -> status.release
                        else -> null
                    }
                    // Null or blank notes skip the section; otherwise the notes appear under a
                    // "What's new" heading, with an 8.0f spacer above.
                    val notes = release?.notes?.takeIf { !it.isBlank() }
                    val base = UiModifier.root
                    if (notes == null) {
                        composer.startGroup(-1750083317)
                        composer.endGroup(false)
                    } else {
                        composer.startGroup(-1750083316)
                        Spacing.space(composer, Sizing.height(base, 8.0f))
                        UiKit.bodyText("What's new\n" + notes, null, composer, 0, 2)
                        composer.endGroup(false)
                    }
                    val downloading = status is UpdateDownloading
                    // The progress area appears only while downloading, checking or installing;
                    // every other status gets an empty group.
                    if (!downloading && status !is UpdateChecking && status !is UpdateInstalling) {
                        composer.startGroup(-1749435695)
                        composer.endGroup(false)
                    } else {
                        composer.startGroup(-1749847003)
                        Spacing.space(composer, Sizing.height(base, 8.0f))
                        // A determinate bar needs a positive download progress, so a download
                        // still at 0, as well as checking and installing, shows the indeterminate
                        // bar.
                        val progress = (status as? UpdateDownloading)?.progress
                        if (progress != null && progress > 0.0f) {
                            composer.startGroup(-1580462123)
                            // The progress lambda is rebuilt whenever progress changes, so the bar
                            // reads the value from the current pass.
                            val changed = composer.changed(progress)
                            var progressOf = composer.rememberedValue()
                            if (changed || progressOf === empty) {
                                progressOf = FloatLambda(progress, 6)
                                composer.updateRememberedValue(progressOf)
                            }
                            val width = Sizing.fillWidth(base, 1.0f)
                            ProgressBars.determinate(
                                0.0f, 0, 48, skin.accentColor, skin.trackColor, composer, width,
                                progressOf as () -> Float, null
                            )
                            composer.endGroup(false)
                        } else {
                            composer.startGroup(-1580457359)
                            ProgressBars.indeterminate(
                                Sizing.fillWidth(base, 1.0f), skin.accentColor, skin.trackColor, 0, 0.0f, composer, 6
                            )
                            composer.endGroup(false)
                        }
                        composer.endGroup(false)
                    }
                    // This 12.0f spacer is always emitted, even when neither progress nor a button
                    // follows.
                    Spacing.space(composer, Sizing.height(base, 12.0f))
                    // Only one action branch runs: download, install or permission, failure
                    // recovery, a check button, or nothing while checking, downloading or
                    // installing.
                    if (status is UpdateAvailable) {
                        composer.startGroup(-1580450521)
                        // The button repeats the rounded size from the status text, so 125829120
                        // bytes gives "Download 120 MB".
                        val label = "Download " + String.format("%.0f MB", status.release.sizeBytes / 1048576.0)
                        val changed = composer.changedInstance(updater)
                        var onDownload = composer.rememberedValue()
                        if (changed || onDownload === empty) {
                            onDownload = UpdateAction(updater, 0)
                            composer.updateRememberedValue(onDownload)
                        }
                        UiKit.actionButton(
                            label, onDownload as () -> Unit, Sizing.fillWidth(base, 1.0f), false, true, null,
                            composer, 24960, 40
                        )
                        composer.endGroup(false)
                    } else if (status is UpdateReady) {
                        composer.startGroup(-1580444793)
                        // canInstallPackages chooses between installing at once and first asking
                        // for install permission.
                        if ((uiState.value as UpdateUiState).canInstallPackages) {
                            composer.startGroup(-1580444274)
                            val changed = composer.changedInstance(updater)
                            var onInstall = composer.rememberedValue()
                            if (changed || onInstall === empty) {
                                onInstall = UpdateAction(updater, 1)
                                composer.updateRememberedValue(onInstall)
                            }
                            UiKit.actionButton(
                                "Install now", onInstall as () -> Unit, Sizing.fillWidth(base, 1.0f), false, true,
                                null, composer, 24966, 40
                            )
                            composer.endGroup(false)
                        } else {
                            composer.startGroup(-1580440546)
                            // or is used instead of || so that both changedInstance calls always
                            // run and each keeps its recorded value current.
                            val changed = composer.changedInstance(callbacks) or composer.changedInstance(updater)
                            var onAllow = composer.rememberedValue()
                            if (changed || onAllow === empty) {
                                onAllow = InstallPermissionAction(callbacks, updater, 0)
                                composer.updateRememberedValue(onAllow)
                            }
                            UiKit.actionButton(
                                "Allow Dyla to install updates", onAllow as () -> Unit, Sizing.fillWidth(base, 1.0f),
                                false, true, null, composer, 24966, 40
                            )
                            composer.endGroup(false)
                        }
                        composer.endGroup(false)
                    } else if (status is UpdateFailed) {
                        composer.startGroup(-1580433824)
                        val failedRelease = status.release
                        // The permission button shows only when the failure has a release, install
                        // permission is still missing and the message begins with "Allow";
                        // rewording that message changes which button appears.
                        if (failedRelease != null && !(uiState.value as UpdateUiState).canInstallPackages &&
                            status.message.startsWith("Allow")
                        ) {
                            composer.startGroup(-1748732708)
                            val changed = composer.changedInstance(callbacks) or composer.changedInstance(updater)
                            var onAllow = composer.rememberedValue()
                            if (changed || onAllow === empty) {
                                onAllow = InstallPermissionAction(callbacks, updater, 1)
                                composer.updateRememberedValue(onAllow)
                            }
                            UiKit.actionButton(
                                "Allow Dyla to install updates", onAllow as () -> Unit, Sizing.fillWidth(base, 1.0f),
                                false, true, null, composer, 24966, 40
                            )
                            composer.endGroup(false)
                        } else if (failedRelease != null) {
                            composer.startGroup(-1748520513)
                            val changed = composer.changedInstance(updater) or composer.changedInstance(status)
                            var onRetry = composer.rememberedValue()
                            if (changed || onRetry === empty) {
                                onRetry = PairAction(updater, status, 23)
                                composer.updateRememberedValue(onRetry)
                            }
                            UiKit.actionButton(
                                "Try again", onRetry as () -> Unit, Sizing.fillWidth(base, 1.0f), false, true, null,
                                composer, 24966, 40
                            )
                            composer.endGroup(false)
                        } else {
                            // A failure without a release offers only a fresh check.
                            composer.startGroup(-1580419750)
                            val changed = composer.changedInstance(updater)
                            var onCheck = composer.rememberedValue()
                            if (changed || onCheck === empty) {
                                onCheck = BoundReference(4, updater)
                                composer.updateRememberedValue(onCheck)
                            }
                            UiKit.actionButton(
                                "Check again", onCheck as () -> Unit, Sizing.fillWidth(base, 1.0f), false, false, null,
                                composer, 390, 56
                            )
                            composer.endGroup(false)
                        }
                        composer.endGroup(false)
                    } else if (!downloading && status !is UpdateInstalling && status != UpdateChecking) {
                        composer.startGroup(-1580413376)
                        val changed = composer.changedInstance(updater)
                        var onCheck = composer.rememberedValue()
                        if (changed || onCheck === empty) {
                            onCheck = BoundReference(5, updater)
                            composer.updateRememberedValue(onCheck)
                        }
                        UiKit.actionButton(
                            "Check for updates", onCheck as () -> Unit, Sizing.fillWidth(base, 1.0f), false, false,
                            null, composer, 390, 56
                        )
                        composer.endGroup(false)
                    } else {
                        // Checking, downloading and installing get an empty group and no button.
                        composer.startGroup(-1580414251)
                        composer.endGroup(false)
                    }
                    Spacing.space(composer, Sizing.height(base, 6.0f))
                    // Each switch handler is cached per updater and rebuilt only when the updater
                    // instance changes; the switch value is read fresh from the state on every
                    // pass.
                    val autoDownload = (uiState.value as UpdateUiState).autoDownload
                    val autoDownloadChanged = composer.changedInstance(updater)
                    var onAutoDownload = composer.rememberedValue()
                    if (autoDownloadChanged || onAutoDownload === empty) {
                        onAutoDownload = BoundToggleReference(15, updater)
                        composer.updateRememberedValue(onAutoDownload)
                    }
                    UiKit.switchRow(
                        "Download updates automatically", autoDownload, onAutoDownload as (Boolean) -> Unit, false,
                        null, composer, 6, 24
                    )
                    UiKit.divider(0, composer)
                    val wifiOnly = (uiState.value as UpdateUiState).wifiOnly
                    val wifiOnlyChanged = composer.changedInstance(updater)
                    var onWifiOnly = composer.rememberedValue()
                    if (wifiOnlyChanged || onWifiOnly === empty) {
                        onWifiOnly = BoundToggleReference(16, updater)
                        composer.updateRememberedValue(onWifiOnly)
                    }
                    // The Wi-Fi and auto-install rows pass the current autoDownload value where
                    // the first row passes false, so both follow that setting; the hint shows a
                    // fixed size, not the size of the current release.
                    UiKit.switchRow(
                        "Only on Wi-Fi", wifiOnly, onWifiOnly as (Boolean) -> Unit,
                        (uiState.value as UpdateUiState).autoDownload, "Updates are about 120 MB", composer, 24582, 0
                    )
                    UiKit.divider(0, composer)
                    val autoInstall = (uiState.value as UpdateUiState).autoInstall
                    val autoInstallChanged = composer.changedInstance(updater)
                    var onAutoInstall = composer.rememberedValue()
                    if (autoInstallChanged || onAutoInstall === empty) {
                        onAutoInstall = BoundToggleReference(17, updater)
                        composer.updateRememberedValue(onAutoInstall)
                    }
                    UiKit.switchRow(
                        "Install automatically", autoInstall, onAutoInstall as (Boolean) -> Unit,
                        (uiState.value as UpdateUiState).autoDownload,
                        "When nothing is playing and Dyla is closed. Android asks you to confirm the first update; after that it can install on its own.",
                        composer, 24582, 0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
