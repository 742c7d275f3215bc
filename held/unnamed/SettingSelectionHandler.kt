/*
 * Serves as a one-argument callback with two behaviours chosen by kind, keeping each behaviour's
 * captures in the same shared fields. Kind 0 handles picking a game by id, and kind 1 toggles an
 * option of a multi-choice setting. The public constructors fix the kind and the field mapping,
 * and invoke casts the fields back to match.
 */
package unnamed

import com.garmetix.plugin.api.Setting

class SettingSelectionHandler : Function1<Any?, Unit> {

    val source: Any?
    val primaryState: MutableState<Any?>
    val secondaryState: MutableState<Any?>
    val pageOrOption: Any?
    val flagOrHolder: Any?
    val visibilityOrKey: Any?
    val callbackOrSetting: Any?

    val kind: Byte

    private constructor(
        source: Any?,
        primaryState: MutableState<Any?>,
        secondaryState: MutableState<Any?>,
        pageOrOption: Any?,
        flagOrHolder: Any?,
        visibilityOrKey: Any?,
        callbackOrSetting: Any?,
        kind: Byte
    ) {
        this.source = source
        this.primaryState = primaryState
        this.secondaryState = secondaryState
        this.pageOrOption = pageOrOption
        this.flagOrHolder = flagOrHolder
        this.visibilityOrKey = visibilityOrKey
        this.callbackOrSetting = callbackOrSetting
        this.kind = kind
    }

    constructor(
        togetherState: TogetherState?,
        selectedGameId: MutableState<Any?>,
        selectedGameError: MutableState<Any?>,
        page: MutableState<Any?>,
        selectedBotError: MutableState<Any?>,
        showGamePicker: MutableState<Any?>,
        onSelectionChanged: MutableState<Any?>,
    ) : this(togetherState, selectedGameId, selectedGameError, page, selectedBotError, showGamePicker, onSelectionChanged, 0)

    /**
     * Maps current to source, selectedIds to primaryState, refreshCounter to secondaryState, opt
     * to pageOrOption, selectionState to flagOrHolder, settingKey to visibilityOrKey and setting
     * to callbackOrSetting.
     */
    constructor(
        current: Set<String>,
        opt: Setting.Option,
        selectionState: MultiHolder,
        settingKey: String,
        setting: Setting,
        selectedIds: MutableState<Any?>,
        refreshCounter: MutableState<Any?>,
    ) : this(current, selectedIds, refreshCounter, opt, selectionState, settingKey, setting, 1)

    override fun invoke(select: Any?) {
        // Any kind other than 0 takes the setting branch.
        when (kind.toInt()) {
            0 -> {
                val togetherState = source as TogetherState?
                val selectedGameId = primaryState
                val selectedGameError = secondaryState
                val page = pageOrOption as MutableState<Any?>
                val selectedBotError = flagOrHolder as MutableState<Any?>
                val showGamePicker = visibilityOrKey as MutableState<Any?>
                val onSelectionChanged = callbackOrSetting as MutableState<Any?>
                // select must be a String game id here; a missing togetherState, an unknown id or
                // a player that is absent or offline all fall through to the error path.
                val user = select as String
                val game = togetherState?.games?.find { it.id == user }
                val player = game?.player()
                if (game != null && player != null && player.isOnline) {
                    selectedGameId.value = user
                    selectedGameError.value = null
                    page.clear()
                    selectedBotError.setFlag(true)
                    showGamePicker.value = false
                    onSelectionChanged.set()
                    return
                }
                // On failure the rejected id becomes the error value and the selection flag is
                // cleared, while the previously selected id is left as it was.
                selectedGameError.value = user
                selectedBotError.setFlag(false)
            }
            else -> {
                val current = source as Set<String>
                val opt = pageOrOption as Setting.Option
                val selectionState = flagOrHolder as MultiHolder
                val settingKey = visibilityOrKey as String
                val setting = callbackOrSetting as Setting
                val selectedIds = primaryState
                val refreshCounter = secondaryState
                // select must be a Boolean; example: current {a, b} with opt.id c and true gives
                // "a,b,c", while opt.id a and false gives "b".
                val isSelected = select as Boolean
                val newSet = if (isSelected) current + opt.id else current - opt.id
                // setting must be a Setting.MultiChoice, or the cast throws.
                selectionState.setSetting(settingKey, (setting as Setting.MultiChoice).key, newSet.joinToString(","))
                // Both states must hold Numbers, and each is incremented by one per call.
                selectedIds.value = (selectedIds.value as Number).toInt() + 1
                refreshCounter.value = (refreshCounter.value as Number).toInt() + 1
            }
        }
    }
}
