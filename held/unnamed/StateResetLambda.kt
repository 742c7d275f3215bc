/*
 * Returns a no-argument action whose behaviour depends on kind: kind 0 returns the owner itself,
 * and any other kind resets the owner's state and returns Unit.
 */
package unnamed

class StateResetLambda(val owner: SettingsEffectHolder, val kind: Byte) : () -> Any? {
    override fun invoke(): Any? {
        when (kind.toInt()) {
            0 -> return owner
            else -> {
                val b = owner
                b.loading.value = false
                b.setBusy(false)
                b.flags.first.value = false
                b.flags.second.value = false
                b.flags.third.value = false
                b.flags.fourth.value = false
                b.tint = ColorUtil.defaultTint
                b.scaleX = 1.0f
                b.scaleY = 1.0f
                // The queue may be absent; when present, its slots are nulled and its index reset
                // to 0, but the array keeps its size.
                val q = b.queue
                if (q != null) {
                    q.items.fill(null)
                    q.index = 0
                }
                b.items = ItemDefaults.initial
                b.position = 0L
                return Unit
            }
        }
    }
}
