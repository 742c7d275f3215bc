package unnamed

import kotlin.sequences.SequenceScope

/**
 * Lazily yields the occupied slots of an open-addressed table, chosen by [kind]:
 * 0 yields key/value entries, 1 keys, 2 set elements and anything else values.
 */
fun occupiedSequence(kind: Byte, input: Any): Sequence<Any?> = sequence {
    when (kind.toInt()) {
        // entries: a new ReadOnlyEntry is built from the slot's key and value.
        0 -> with(input as TableHolder) {
            yieldOccupied(table.controls) { i ->
                ReadOnlyEntry(table.keys[i], table.values[i])
            }
        }

        // keys
        1 -> with(input as TableHolder) {
            val keys = table.keys
            yieldOccupied(table.controls) { i -> keys[i] }
        }

        // elements (set)
        2 -> with(input as SetHolder) {
            val keys = elements.keys
            yieldOccupied(elements.controls) { i -> keys[i] }
        }

        // values
        else -> with(input as ValueMapHolder) {
            val values = table.values
            yieldOccupied(table.controls) { i -> values[i] }
        }
    }
}

// Walks the control words eight slots at a time; a slot whose control byte is
// below 0x80 is occupied. Groups with no occupied slot are skipped, and the last
// group covers only seven slots.
private suspend inline fun SequenceScope<Any?>.yieldOccupied(controls: LongArray, crossinline slot: (Int) -> Any?) {
    // Only words 0 through size-2 are walked, so an array of fewer than two words yields nothing
    // and the final word is never read.
    val lastGroup = controls.size - 2
    if (lastGroup < 0) return
    var g = 0
    var c: Long
    while (g <= lastGroup) {
        c = controls[g]
        // Per byte, this equals the mask only when bit 7 is set and bit 0 is clear in every byte;
        // only such groups are skipped.
        if (((c.inv() shl 7) and c and 0x8080_8080_8080_8080uL.toLong()) != 0x8080_8080_8080_8080uL.toLong()) {
            val lanes = if (g == lastGroup) 7 else 8
            var i = 0
            while (i < lanes) {
                // Byte 0 is the low byte. Slot index is g*8+i, e.g. g=2, i=3 gives slot 19.
                if ((c and 0xFF) < 0x80) yield(slot((g shl 3) + i))
                c = c shr 8
                i++
            }
            if (lanes != 8) break // the last group ends the walk
        }
        g++
    }
}
