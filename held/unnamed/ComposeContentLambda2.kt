/*
 * Holds five arguments and an int, and when invoked forwards them all to h8.e with flags built
 * from that int.
 */
package unnamed

internal class ComposeContentLambda2(
    private val modifier: Modifier2,
    private val modifier2: Modifier3,
    private val interactionSource: AnimationSpec2,
    private val colors: Function1<Any?, Unit>,
    private val mutableStates: ActionWrapper,
    private val scale: Int
): Function2<u32, Int, Unit> {
    override fun invoke(composer: u32, composerIndex: Int) {
        // Setting the lowest bit first means a scale of 4 reaches tf2.h0 as 5.
        val flags = tf2.h0(scale or 1)
        h8.e(modifier, modifier2, interactionSource, colors, mutableStates, composer, flags)
    }

}
