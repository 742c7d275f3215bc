/*
 * Reports the scroll state's current value when kind is 0 and its maximum value for any other
 * kind, both as floats.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ViewSizeProvider implements Function0 {
    public final byte kind;
    public final ScrollModifierNode node;

    @Override
    public final Object invoke() {
        return (float) (this.kind == 0 ? this.node.state.value.getIntValue() : this.node.state.maxValue.getIntValue());
    }

    public ViewSizeProvider(ScrollModifierNode scrollModifierNode, byte kind) {
        this.kind = kind;
        this.node = scrollModifierNode;
    }
}
