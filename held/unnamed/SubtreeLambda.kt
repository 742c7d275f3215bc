/*
 * Holds a chip's arguments so the chip can be recomposed on its own. Invoking it calls ChipContent
 * with those arguments and with the saved change flags, with bit 1 set and passed through
 * updateChangedFlags.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class SubtreeLambda(
    @JvmField val modifier: Modifier2,
    @JvmField val onChanged: Function1<*, *>,
    @JvmField val shape: ContentPadding,
    @JvmField val colors: ContentColor,
    @JvmField val typography: Alignment,
    @JvmField val content: Function2<*, *, *>,
    @JvmField val extras: Callback3,
    @JvmField val changedFlags: Int,
) : Lambda<Unit>(2),
    Function2<Composer2, Int, Unit> {

    override fun invoke(composer: Composer2, changed: Int) {
        val chainMethod = updateChangedFlags(changedFlags or 1)
        ChipContent(modifier, onChanged, shape, colors, typography, content, extras, composer, chainMethod)
    }
}
