/*
 * Stores the arguments of one CollectionUtils.c call so that invoking it with a composer repeats
 * that call. The ignored Int parameter plays no part.
 */
package unnamed

/**
 * Runs [CollectionUtils.c] again with the captured arguments when its scope is recomposed.
 */
class ComposeRenderLambda(
    private val flag: Boolean,
    private val contentPadding: ContentPadding,
    private val contentColor: ContentColor,
    private val value: ar1,
    private val text: String,
    private val callback: Callback3,
    private val changed: Int,
    defaults: Int
) : (u32, Int) -> Unit {
    private val defaults: Byte = defaults.toByte()

    override fun invoke(composer: u32, ignored: Int) {
        // Bit 0 of changed is forced on before tf2.h0, so 4 becomes 5.
        CollectionUtils.c(flag, contentPadding, contentColor, value, text, callback, composer, tf2.h0(changed or 1), defaults)
    }
}
