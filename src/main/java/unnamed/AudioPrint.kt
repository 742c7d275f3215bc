package unnamed

/** How well two prints line up: the share of differing bits, the second's offset and the overlap. */
class AlignmentResult(val bitError: Double, val offsetMs: Long, val overlapMs: Long)

/** An audio fingerprint: one 32-bit word per 128 samples at 5512 Hz (about 23.2 ms each). */
class AudioPrint(val data: IntArray) {
    /** Slides [other] up to 172 frames (4 s) either way over the first 861 frames (20 s) and keeps the best fit. */
    fun compareWith(other: AudioPrint): AlignmentResult {
        var bestShift = 0
        var best = 1.0
        for ((i, shift) in ((-172..172 step 2) + (-1..1)).withIndex()) {
            val s = if (i > 172) bestShift + shift else shift
            val score = mismatch(other, s)
            if (score < best) {
                best = score
                bestShift = s
            }
        }
        val overlap = minOf(data.size - maxOf(bestShift, 0), other.data.size - maxOf(-bestShift, 0)).coerceAtLeast(0)
        return AlignmentResult(best, (-bestShift * FRAME_MS).toLong(), (overlap * FRAME_MS).toLong())
    }

    // The share of differing bits between data[i + shift] and other.data[i], over at most 861 frames.
    private fun mismatch(other: AudioPrint, shift: Int): Double {
        val a0 = maxOf(shift, 0)
        val b0 = maxOf(-shift, 0)
        val n = minOf(861, data.size - a0, other.data.size - b0)
        if (n < 43) return 1.0
        var bits = 0L
        for (i in 0 until n) bits += Integer.bitCount(data[a0 + i] xor other.data[b0 + i])
        return bits / (n * 32.0)
    }

    companion object {
        const val FRAME_MS = 128 * 1000.0 / 5512
    }
}
