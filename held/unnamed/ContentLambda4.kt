/*
 * Composable content callback that draws PanelDefaults.Content with the captured state, callbacks
 * and options, using the composer it is handed.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class ContentLambda4(
    val state: PanelState,
    val onChange: Function1<*, *>,
    val onDismiss: Function1<*, *>,
    val options: Callback3,
    val changedBits: Int,
) : Lambda<Unit>(2), Function2<ComposerHandle, Int, Unit> {

    override fun invoke(composer: ComposerHandle, changed: Int) {
        // Bit 0 is forced on in the captured flags before they pass through updateChangedFlags.
        val combined = ComposeDefaults.updateChangedFlags(changedBits or 1)
        PanelDefaults.Content(state, onChange, onDismiss, options, composer, combined)
    }
}
