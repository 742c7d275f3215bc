/*
 * Two-mode function for animated sizing. Mode 0 takes a target-size supplier and builds a size
 * animation element whose change callback is a mode-1 copy of this object. Mode 1 takes each new
 * packed size, rounds both sides to pixels and stores them in the shared state.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FlowMapperFunction implements Function1 {
    public final Measurable measurable;

    public final MutableState contentSize;

    /**
     * 0 builds the element; any other value records a size.
     */
    public final byte switching_field;

    @Override
    public final Object invoke(Object state) {
        int switching_field = this.switching_field;
        MutableState contentSize = this.contentSize;
        Measurable measurable = this.measurable;

        switch (switching_field) {
            case 0 :
                final Function0 targetSizeMap = (Function0) state;
                final Alignment3 alignment = Alignment3.DEFAULT;
                final byte b = 2;
                final SizeSpec sizeSpec = new SizeSpec(targetSizeMap, b);
                // The callback shares this measurable and state, so recorded sizes land in the
                // same holder.
                final FlowMapperFunction sizeChanged = new FlowMapperFunction(measurable, contentSize, (byte) 1);
                final SizeAnimationSpec spec = SizeAnimationDefaults.spec;

                return new SizeAnimationElement(sizeSpec, sizeChanged, alignment);
            default :
                long layoutSize = ((PackedSize) state).packedValue;
                final int width = measurable.roundToPx(PackedSize.width(layoutSize));
                // Height is masked to 32 bits so a negative value cannot sign-extend into the
                // width half; width 100, height 50 packs to 429496729650.
                final int heightH = measurable.roundToPx(PackedSize.height(layoutSize));
                // Width in the high 32 bits, height in the low 32 bits.
                contentSize.setValue(new Offset((long) width << 32 | (long) heightH & 0xFFFFFFFFL));

                return Unit.INSTANCE;
        }
    }

    public FlowMapperFunction(final Measurable measurable, final MutableState contentSize, final byte switching_field) {
        this.switching_field = switching_field;
        this.measurable = measurable;
        this.contentSize = contentSize;
    }
}
