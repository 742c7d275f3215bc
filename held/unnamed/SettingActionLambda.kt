/*
 * A no-argument action that either finishes a selection in UI state (kind 0) or starts a setting
 * action (kind 1). Each constructor fixes the kind and stores its inputs in untyped fields, which
 * invoke casts back to the types that kind expects.
 */
package unnamed

import com.garmetix.plugin.api.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SettingActionLambda : () -> Unit {
    val kind: Byte
    val setting: Any
    val scope: Any
    val handler: Any
    val keyState: ut3<String>
    val value: String
    val loadingState: ut3<Boolean>

    /**
     * For kind 0, setting, scope and handler hold the selection, expanded and finished states that
     * invoke reads.
     */
    constructor(
        value: String,
        keyState: ut3<String>,
        loadingState: ut3<Boolean>,
        setting: ut3<Any?>,
        scope: ut3<Boolean>,
        handler: ut3<Boolean>,
    ) {
        kind = 0.toByte()
        this.setting = setting
        this.scope = scope
        this.handler = handler
        this.keyState = keyState
        this.value = value
        this.loadingState = loadingState
    }

    constructor(
        setting: Setting,
        scope: CoroutineScope,
        keyState: ut3<String>,
        handler: MultiHolder,
        value: String,
        loadingState: ut3<Boolean>,
    ) {
        kind = 1.toByte()
        this.setting = setting
        this.scope = scope
        this.handler = handler
        this.keyState = keyState
        this.value = value
        this.loadingState = loadingState
    }

    override fun invoke() {
        // Stores the chosen value, clears loading and the selection, then collapses and flags
        // finished, in that order.
        if (kind.toInt() == 0) {
            val selectionState = this.setting as ut3<Any?>
            val expandedState = this.scope as ut3<Boolean>
            val finishedState = this.handler as ut3<Boolean>
            this.keyState.value = this.value
            this.loadingState.value = false
            selectionState.value = null
            AppUiUtils.setBooleanState(expandedState, false)
            finishedState.value = true
        } else {
            val selectedSetting = this.setting as Setting
            val coroutineScope = this.scope as CoroutineScope
            val multiHolder = this.handler as MultiHolder
            // The setting must be a Setting.Action or this cast throws; its key is published to
            // keyState before the task launches with the loading state.
            val key = (selectedSetting as Setting.Action).key
            val keyState = this.keyState
            keyState.value = key
            coroutineScope.launch(block = SettingActionTask(multiHolder, this.value, selectedSetting, keyState, this.loadingState, null))
        }
    }
}
