/*
 * Renders one chat list row, chosen by index, as a composable lambda. A Day item becomes a date
 * header, and a Said item becomes a clickable surface with the reply content inside. Change bits
 * for scope and index are folded into dirty so the row body can be skipped when neither is
 * reported changed. A Said row's background animates toward a faint accent glow while its entry
 * key equals the selected key. Its click handler is remembered across recompositions.
 */
package unnamed

class ChatItemContent(
    @JvmField val items: List<ChatItem>,
    @JvmField val colors: IpodSkin,
    @JvmField val selectedState: MutableCell<*>,
    @JvmField val selectedKey: MutableCell<*>,
    @JvmField val callbacks: ActionCallbacks,
    @JvmField val extras: Map<String, Any?>,
    @JvmField val resources: ThemeScope,
    @JvmField val onClick: (Any?) -> Any?,
    @JvmField val actions: ItemActions,
) : Function4<ItemScope, Int, Composer2, Int, Unit> {
    override fun invoke(scope: ItemScope, index: Int, composer: Composer2, changed: Int) {
        // Change bits: 2/4 record whether the scope changed, 16/32 whether the index changed
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // For example, scope reported unchanged (2) plus index unchanged (16) plus bit 128 gives
        // 146, and with bit 1 clear that can skip the body.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            val item = items[index]
            composer.startReplaceGroup(-1188912853)
            if (item is Day) {
                composer.startReplaceGroup(-453993364)
                ChatScreens.DateHeader(item.label, colors, composer, 0)
                composer.end(false)
            } else {
                // Any item that is neither Day nor Said opens and closes an empty group, then
                // raises the no-branch error.
                if (item !is Said) {
                    composer.startReplaceGroup(-453994024)
                    composer.end(false)
                    ThrowHelpers.noWhenBranchMatched()
                    return
                }
                composer.startReplaceGroup(-1188803858)
                val selected = selectedKey.value as String?
                val highlight = ColorAnimations.animateColor(
                    if (selected == item.entry.key) Colors.withAlpha(colors.accent, 0.18f) else Colors.Transparent,
                    null,
                    "replyGlow",
                    composer,
                    384,
                    10,
                )
                val stateChanged = composer.changed(selectedState)
                val invalid = composer.changed(item) or stateChanged
                var handler = composer.rememberedValue()
                // The handler is rebuilt when the item or selectedState changed, or when the slot
                // is still empty on first composition.
                if (invalid || handler === SlotMarkers.Empty) {
                    handler = ReplyClickHandler(item, selectedState, 0.toByte())
                    composer.updateRememberedValue(handler)
                }
                val onReplyClick = handler as Function0<*>
                ClickableSurfaces.Surface(
                    onReplyClick,
                    colors.surface,
                    ComposableLambdas.rememberLambda(
                        -793526667,
                        ReplyContent(highlight, item, callbacks, extras, colors, resources, onClick, actions),
                        composer,
                    ),
                    composer,
                    384,
                )
                composer.end(false)
            }
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
