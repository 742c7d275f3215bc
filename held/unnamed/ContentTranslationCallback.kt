/*
 * Answers the platform's show, hide and clear translation requests for an OwnerView. Each request
 * sets the translation mode on the view's content capture manager, then visits every occupied
 * entry in the manager's current node table. The table keeps one control byte per slot, packed
 * eight to a Long, and a byte with its high bit clear marks a live entry. For each live node, the
 * semantics property SubstitutionShown decides whether a ClearSubstitution or ToggleSubstitution
 * action is invoked. Every path returns true whatever the actions return.
 */
package unnamed

import android.view.View
import android.view.translation.ViewTranslationCallback

object ContentTranslationCallback : ViewTranslationCallback {
    override fun onClearTranslation(view: View): Boolean {
        // A view that is not an OwnerView makes this cast throw before anything changes.
        val d: CaptureManager = (view as OwnerView).contentCaptureManager
        d.translationMode = TranslationMode.SHOW_ORIGINAL
        val uh: SlotMap = d.currentNodes()
        val slots = uh.slots
        val controlBytes = uh.controlBytes
        // Control words 0 through size minus 2 are scanned, and the final word is never read. With
        // fewer than two words the loop is skipped and the method returns true.
        val lastGroup = controlBytes.size - 2
        if (lastGroup >= 0) {
            var group = 0
            while (true) {
                var word = controlBytes[group]
                // Skip groups in which every slot is empty or deleted
                if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // Every group before the last has 8 slots. For the last group, group minus
                    // lastGroup is 0, its inverse is -1, and the top bit shifted down is 1, so
                    // only 7 slots are visited. For lastGroup 1, group 0 gives 8 and group 1 gives
                    // 7.
                    val count = 8 - ((group - lastGroup).inv() ushr 31)
                    for (slot in 0 until count) {
                        // A clear high bit marks an occupied slot
                        if ((word and 0xffL) < 0x80L) {
                            // The slot index is group times 8 plus slot, so group 2 slot 3 reads
                            // entry 19; every occupied entry must be a NodeWithBounds.
                            val properties = (slots[(group shl 3) + slot] as NodeWithBounds).node.owner.properties
                            // Any node carrying the property, whether true or false, is cleared.
                            if (properties.find(SemanticsProps.SubstitutionShown) != null) {
                                // A node without the action, or with a null callback, is passed
                                // over, and the callback's Boolean result is not used.
                                val action = properties.find(SemanticsActionKeys.ClearSubstitution) as LabeledAction?
                                val callback = action?.callback as Function0<*>?
                                callback?.invoke() as Boolean?
                            }
                        }
                        // Shifting moves the next slot's control byte into the low eight bits.
                        word = word shr 8
                    }
                    // Only the last group has fewer than 8 slots, so this ends the walk once that
                    // group has been visited.
                    if (count != 8) {
                        return true
                    }
                }
                if (group == lastGroup) {
                    return true
                }
                group++
            }
        }
        return true
    }

    override fun onHideTranslation(view: View): Boolean {
        val d: CaptureManager = (view as OwnerView).contentCaptureManager
        // Hiding restores the original text, the same mode that clearing sets.
        d.translationMode = TranslationMode.SHOW_ORIGINAL
        val uh: SlotMap = d.currentNodes()
        val slots = uh.slots
        val controlBytes = uh.controlBytes
        val lastGroup = controlBytes.size - 2
        if (lastGroup >= 0) {
            var group = 0
            while (true) {
                var word = controlBytes[group]
                // Skip groups in which every slot is empty or deleted
                if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    val count = 8 - ((group - lastGroup).inv() ushr 31)
                    for (slot in 0 until count) {
                        // A clear high bit marks an occupied slot
                        if ((word and 0xffL) < 0x80L) {
                            val properties = (slots[(group shl 3) + slot] as NodeWithBounds).node.owner.properties
                            // Only nodes showing the substitution are toggled off; a false or
                            // missing property is skipped.
                            if (properties.find(SemanticsProps.SubstitutionShown) == true) {
                                val action = properties.find(SemanticsActionKeys.ToggleSubstitution) as LabeledAction?
                                val callback = action?.callback as Function1<Boolean, *>?
                                callback?.invoke(false) as Boolean?
                            }
                        }
                        word = word shr 8
                    }
                    if (count != 8) {
                        return true
                    }
                }
                if (group == lastGroup) {
                    return true
                }
                group++
            }
        }
        return true
    }

    override fun onShowTranslation(view: View): Boolean {
        val d: CaptureManager = (view as OwnerView).contentCaptureManager
        d.translationMode = TranslationMode.SHOW_TRANSLATED
        val uh: SlotMap = d.currentNodes()
        val slots = uh.slots
        val controlBytes = uh.controlBytes
        val lastGroup = controlBytes.size - 2
        if (lastGroup >= 0) {
            var group = 0
            while (true) {
                var word = controlBytes[group]
                // Skip groups in which every slot is empty or deleted
                if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    val count = 8 - ((group - lastGroup).inv() ushr 31)
                    for (slot in 0 until count) {
                        // A clear high bit marks an occupied slot
                        if ((word and 0xffL) < 0x80L) {
                            val properties = (slots[(group shl 3) + slot] as NodeWithBounds).node.owner.properties
                            // Only nodes explicitly set to false are toggled on; a missing
                            // property leaves the node alone.
                            if (properties.find(SemanticsProps.SubstitutionShown) == false) {
                                val action = properties.find(SemanticsActionKeys.ToggleSubstitution) as LabeledAction?
                                val callback = action?.callback as Function1<Boolean, *>?
                                callback?.invoke(true) as Boolean?
                            }
                        }
                        word = word shr 8
                    }
                    if (count != 8) {
                        return true
                    }
                }
                if (group == lastGroup) {
                    return true
                }
                group++
            }
        }
        return true
    }
}
