/*
 * Picks one line state from lock, loading, daily text, cooldown and emptiness, checked in that
 * order so earlier checks win.
 */
package unnamed

class LineStateMapper {
    suspend fun map(
        items: List<Any?>,
        cooldown: Cooldown,
        unlocked: Boolean,
        daily: String,
        loaded: Boolean,
    ): Any = when {
        !unlocked -> LinesLocked
        !loaded -> LinesLoading
        // An empty list with daily text shows that text even during an active cooldown.
        items.isEmpty() && daily.isNotEmpty() -> DailyLines(daily)
        items.isEmpty() && cooldown is ActiveCooldown -> CooldownLines(cooldown.value)
        items.isEmpty() -> EmptyLines
        else -> LineList(items, cooldown is ActiveCooldown)
    }
}
