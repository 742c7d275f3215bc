/*
 * Adapts a (Composer2, Int) function to Callback3.onItem, passing the index first.
 */
package unnamed

class ItemIndexCallback(private val receiver: Callback3) : (Composer2, Int) -> Unit {
    override fun invoke(composer: Composer2, index: Int) {
        receiver.onItem(index, composer)
    }
}
