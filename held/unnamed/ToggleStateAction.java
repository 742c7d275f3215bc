/*
 * A single Function1 with three behaviours, chosen by kind. Kind 0 applies the counter's scale and
 * the packed offset in valueRef to a LayoutParamsSink. Kind 1 toggles between normal and zoomed
 * scale. Any other kind stores a given float in the counter and sets valueRef to true. Because
 * valueRef holds a DelayValue for kinds 0 and 1 and a Boolean otherwise, each instance must be
 * given a reference of the matching kind.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToggleStateAction implements Function1 {
    public final byte kind;
    public final ut3 valueRef;
    public final TickCounter counter;

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        TickCounter counter = this.counter;
        ut3 valueRef = this.valueRef;
        switch (b) {
            case 0:
                LayoutParamsSink sink = (LayoutParamsSink) obj;
                sink.getClass();
                sink.setScaleX(counter.getFloat());
                sink.setScaleY(counter.getFloat());
                // The packed long holds X in its high 32 bits and Y in its low 32 bits, each as
                // float bits; packed 0 gives 0.0f for both.
                long xBits = ((DelayValue) valueRef.getValue()).packed;
                sink.setTranslationX(Float.intBitsToFloat((int) (xBits >> 32)));
                long yBits = ((DelayValue) valueRef.getValue()).packed;
                sink.setTranslationY(Float.intBitsToFloat((int) (yBits & 4294967295L)));
                return Unit.INSTANCE;
            case 1:
                DelayValue it = (DelayValue) obj;
                // Toggles between the default scale and a zoomed-in scale
                if (counter.getFloat() > 1.01f) {
                    counter.setFloat(1.0f);
                    valueRef.setValue(new DelayValue(0L));
                } else {
                    counter.setFloat(2.5f);
                }
                return Unit.INSTANCE;
            default:
                // Throws ClassCastException if the argument is not a Float.
                float floatValue = ((Float) obj).floatValue();
                valueRef.setValue((Boolean) true);
                counter.setFloat(floatValue);
                return Unit.INSTANCE;
        }
    }

    public ToggleStateAction(TickCounter counter, ut3 valueRef, byte kind) {
        this.kind = kind;
        this.counter = counter;
        this.valueRef = valueRef;
    }

    public ToggleStateAction(ut3 valueRef, TickCounter counter) {
        // Kind 2 selects the default branch in invoke.
        this.kind = (byte) 2;
        this.valueRef = valueRef;
        this.counter = counter;
    }
}
