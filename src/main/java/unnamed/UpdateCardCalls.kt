package unnamed

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.ChannelGate.Companion.reapplyStatus

/**
 * The Compose calls UpdateCardContent makes with an explicit composer under invented names
 * (UiKit, Spacing, Sizing, Paddings, States, ItemContents); its file aliases this object under each.
 */
object UpdateCardCalls {
    @Suppress("UNCHECKED_CAST")
    private fun composeWith(composer: Composer, body: @Composable () -> Unit) =
        (body as Function2<Composer, Int, Unit>).invoke(composer, 0)

    val root: Modifier = Modifier

    fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

    fun fillWidth(modifier: Modifier, fraction: Float): Modifier = modifier.fillMaxWidth(fraction)

    fun pad(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, mask: Int): Modifier =
        modifier.padding(start.dp, top.dp, end.dp, bottom.dp)

    fun space(composer: Composer, modifier: Modifier) = composeWith(composer) { Spacer(modifier) }

    fun <T> createState(value: T): MutableState<T> = mutableStateOf(value)

    fun bodyText(text: String, modifier: Modifier?, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) { Text(text, modifier ?: Modifier, fontSize = 14.sp) }

    fun divider(changed: Int, composer: Composer) = composeWith(composer) { HorizontalDivider() }

    fun actionButton(label: String, onClick: () -> Unit, modifier: Modifier, disabled: Boolean, primary: Boolean, icon: Any?, composer: Composer, changed: Int, defaults: Int) =
        PluginScreenCalls.renderChoiceButton(label, onClick, modifier, disabled, primary, icon, composer, changed, defaults)

    /** A switch row; a [nested] row (one that follows another setting) is indented under it. */
    fun switchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, nested: Boolean, subtitle: String?, composer: Composer, changed: Int, defaults: Int) =
        composeWith(composer) {
            Row(Modifier.fillMaxWidth().padding(start = if (nested) 16.dp else 0.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(label)
                    if (subtitle != null) Text(subtitle, fontSize = 12.sp)
                }
                Switch(checked, onChange)
            }
        }

    /** The listening-together card of a game session: its name, details and the session's action. */
    fun sessionCard(session: GameSession, name: Any?, active: Any?, details: Any?, onAction: () -> Unit, onDismiss: () -> Unit, modifier: Modifier, composer: Composer, changed: Int) =
        composeWith(composer) {
            Card(modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(name?.toString() ?: session.id)
                    if (details != null) Text(details.toString(), fontSize = 12.sp)
                    Row {
                        if (active == true) TextButton(onAction) { Text("Open") }
                        TextButton(onDismiss) { Text("Dismiss") }
                    }
                }
            }
        }

    /** A row with a label, its trailing content and a click. */
    val labeledItem: (Modifier, String, Boolean, RowScope, Function3<*, *, *, *>, () -> Unit, Composer, Int) -> Unit =
        { modifier, label, enabled, _, trailing, onClick, composer, _ ->
            @Suppress("UNCHECKED_CAST")
            val end = trailing as Function3<RowScope, Composer, Int, Unit>
            composeWith(composer) {
                Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick, Modifier.weight(1f), enabled) { Text(label) }
                    end.invoke(this, currentComposer, 0)
                }
            }
        }
}

/** The remembered-slot sentinel under the name the lowered card uses. */
val Composer.Companion.empty: Any get() = Composer.Empty

fun Composer.startGroup(key: Int) = startReplaceGroup(key)

fun Composer.endGroup(isNode: Boolean) = if (isNode) endNode() else endReplaceGroup()

typealias ObservableState = MutableState<Any?>

/** The Co screen's state the session card reads. */
interface TogetherState {
    val name: Any?
    val active: Any?
    val details: Any?
}

/** The label row's spacing; the row reads nothing from it. */
class LabelSpec

object Validation {
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}

internal val IpodSkin.accentColor get() = progress
internal val IpodSkin.trackColor get() = progressTrack
val UpdateState.lastChecked: Long? get() = lastCheckedAt
val UpdateState.canInstallPackages: Boolean get() = canInstall
val InstallingState.release: Release get() = state
val Release.version: String get() = versionName
val Release.sizeBytes: Long get() = size

/** The session card's dismiss: runs the action and forgets the shown session (kind 1). */
class StateAction(private val action: () -> Unit, private val state: ObservableState, private val kind: Int) : () -> Unit {
    override fun invoke() { state.value = null; action() }
}

/** The card's download (kind 0) and install (kind 1) buttons. */
class UpdateAction(private val gate: ChannelGate, private val kind: Int) : () -> Unit {
    override fun invoke() { if (kind == 0) gate.downloadInBackground(null) else gate.install(quiet = false) }
}

/** Opens the system page that lets the app install packages. */
class InstallPermissionAction(private val context: Context, private val gate: ChannelGate, private val kind: Int) : () -> Unit {
    override fun invoke() = context.startActivity(gate.installIntent().addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Retries the download of a failed update (kind 23). */
class PairAction(private val gate: ChannelGate, private val failed: UpdateFailed, private val kind: Int) : () -> Unit {
    override fun invoke() = gate.downloadInBackground(failed.release)
}

/** ChannelGate::checkNow (kinds 4 and 5: "Check again", "Check for updates"). */
class BoundReference(private val kind: Int, private val gate: ChannelGate) : () -> Unit {
    override fun invoke() = gate.checkNow()
}

/** ChannelGate's setAutoDownload (15), setWifiOnly (16) and setAutoInstall (17) as FunctionRefAdapter writes them. */
class BoundToggleReference(private val kind: Int, private val gate: ChannelGate) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        val key = when (kind) { 15 -> "auto_download"; 16 -> "wifi_only"; else -> "auto_install" }
        gate.prefs.edit().putBoolean(key, on).apply()
        gate.reapplyStatus()
    }
}

/** The progress bar's reading of a fixed progress. */
class FloatLambda(private val value: Float, private val kind: Int) : () -> Float {
    override fun invoke() = value
}
