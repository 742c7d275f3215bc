/*
 * Adapts an interval-based item provider to a lazy list. Each global index is resolved to an
 * interval plus a local index, which is then used to fetch the item's content type and key. render
 * draws one item through HorizontalScaffold inside a restartable composer group. Keys come first
 * from the cache window, then from the interval's key factory, and finally from defaultItemKey.
 * Equality and hashing depend only on the provider.
 */
package unnamed

class ItemSlot(
    val state: ConfigHolder,
    val provider: StoreTransaction,
    val content: ListItemScope,
    val cache: NearestKeyCache,
) {

    fun render(i: Int, key: Any?, composer: SlotComposer, changed: Int) {
        composer.startRestartGroup(-462424778)
        // Each check adds its "changed" bit (4, 32, 256) or its "unchanged" bit (2, 16, 128) for
        // i, key and this, merged with the caller's bits.
        val dirty = (if (composer.changedInt(i)) 4 else 2) or changed or
                (if (composer.changed(key)) 32 else 16) or
                (if (composer.changedInstance(this)) 256 else 128)
        // The second argument is false only when dirty masked with 0x93 equals 146, which is
        // 2+16+128, the sum the unchanged checks produce.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            HorizontalScaffold(
                key, i, state.pinnedItems,
                rememberItemLambda(-824725566, ItemContent(this, i), composer),
                composer,
                ((dirty shr 3) and 0xe) or 0xc00 or ((dirty shl 3) and 0x70)
            )
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            // Recomposition reruns render with the same index, key and the caller's original
            // changed bits.
            scope.updateBlock = ItemRestart(this, i, key, changed)
        }
    }

    fun contentAt(index: Int): Any? {
        val interval = provider.intervals.getInterval(index)
        // For example, if an interval starts at 10 and index is 13, the local index passed to the
        // type function is 3.
        val localIndex = index - interval.startIndex
        return (interval.value.type as (Int) -> Any?).invoke(localIndex)
    }

    fun itemCount(): Int = provider.intervals.size

    fun keyAt(index: Int): Any {
        val keys = cache.keys as Array<*>
        val cachedIndex = index - cache.startIndex
        // The cache covers keys from startIndex onward. With startIndex 20 and five keys, index 22
        // reads keys[2], while index 30 falls back to the provider lookup below. A null cached
        // entry also falls back.
        val interval = if (cachedIndex >= 0 && cachedIndex < keys.size) keys[cachedIndex] else null
        if (interval == null) {
            val found = provider.intervals.getInterval(index)
            val localIndex = index - found.startIndex
            val keyFactory = found.value.key as ((Int) -> Any?)?
            if (keyFactory != null) {
                val key = keyFactory.invoke(localIndex)
                if (key != null) {
                    return key
                }
            }
            // Reached when the interval has no key factory or the factory returned null.
            return defaultItemKey(index)
        }
        return interval
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemSlot) return false
        // state, content and cache are ignored, so two slots over the same provider compare equal.
        return provider == other.provider
    }

    override fun hashCode(): Int {
        return provider.hashCode()
    }
}
