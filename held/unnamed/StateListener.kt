/*
 * Dispatches on variant to update the Stream from a single argument. The cases are: setting a
 * source slot, applying a selected item, passing an input payload to the handler, or storing a
 * toggle flag. Only variant 3 returns the handler's result; the other variants return Unit.
 */
package unnamed

/** Callback for a [Stream]; [variant] selects which update it performs. */
class StateListener(private val stream: Stream, private val variant: Byte) : Function1<Any?, Any?> {
    override fun invoke(predictedRecord: Any?): Any? {
        when (variant.toInt()) {
            0 -> {
                val source = predictedRecord as ReadableSource?
                stream.sourceSlot()?.source = source
                return Unit
            }

            1 -> {
                val primaryVisible = stream.primaryVisible
                val item = predictedRecord as SelectedItem
                val present = item.content.text
                val currentePlayingItem = stream.currentItem
                // If the selected text differs from the current item's text, the handle mode is
                // cleared and one panel is hidden. The primary panel is hidden if it is visible,
                // and otherwise the secondary panel is.
                if (present != currentePlayingItem?.text) {
                    stream.handleMode.value = HandleMode.None
                    if (primaryVisible.value) {
                        primaryVisible.value = false
                    } else {
                        stream.secondaryVisible.value = false
                    }
                }
                // Both offsets are reset to the same value before the change is reported.
                val reset = Players.EMPTY
                stream.setStartOffset(reset)
                stream.setEndOffset(reset)
                stream.onValueChange.invoke(item)
                val tracker = stream.changeTracker
                tracker.listener?.onChange(tracker, null)
                return Unit
            }

            2 -> {
                stream.inputHandler.handle((predictedRecord as InputEvent).payload)
                return Unit
            }

            3 -> return stream.inputHandler.handle((predictedRecord as InputEvent).payload)

            else -> {
                // Any variant other than 0 to 3 expects a Boolean and fails on any other argument.
                stream.toggleState.value = predictedRecord as Boolean
                return Unit
            }
        }
    }
}
