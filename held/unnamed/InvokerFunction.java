/*
 * Packs the arguments of one of two composable calls into a single two-argument function, so it
 * can be invoked later with a composer and a change mask. The tag byte picks the call. The fields
 * are shared between the variants and are cast back to their real types in invoke. Both calls pass
 * on the stored changed value with its lowest bit set.
 */
package unnamed;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class InvokerFunction implements Function2 {
    /**
     * 0 for the labeled-row call and 1 for the hj5 call; set only by the constructors.
     */
    public final byte variant;
    /**
     * Holds the label in variant 0 and the jj5 state in variant 1; secondary holds the style or
     * the node value in the same way.
     */
    public final Object primary;
    public final boolean enabled;
    public final Object secondary;
    public final Modifier3 modifier;
    /**
     * In variant 1 this holds the first ActionWrapper, which invoke casts back.
     */
    public final Function3 content;
    public final Function action;
    public final int changed;

    public InvokerFunction(String label, boolean enabled, LabeledRowStyle style, Modifier3 modifier, Function3 content, Function0 onClick, int changed) {
        this.variant = (byte) 0;
        this.primary = label;
        this.enabled = enabled;
        this.secondary = style;
        this.modifier = modifier;
        this.content = content;
        this.action = onClick;
        this.changed = changed;
    }

    public InvokerFunction(Modifier3 modifier, jj5 state, boolean enabled, NodeValue nodeValue, ActionWrapper firstAction, ActionWrapper secondAction, int changed) {
        this.variant = (byte) 1;
        this.modifier = modifier;
        this.primary = state;
        this.enabled = enabled;
        this.secondary = nodeValue;
        this.content = firstAction;
        this.action = secondAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        byte variant = this.variant;
        int changed = this.changed;
        Function action = this.action;
        Object secondary = this.secondary;
        Object primary = this.primary;
        // Any tag other than 0 takes the second call.
        switch (variant) {
            case 0:
                String label = (String) primary;
                Function0 onClick = (Function0) action;
                ((Integer) changedArg).intValue();
                // changed | 1 forces the lowest bit on, so 6 becomes 7, before
                // Preconditions2.changedFlags transforms it.
                LabeledRow.render(label, this.enabled, (LabeledRowStyle) secondary, this.modifier, this.content, onClick, (u32) composerArg, Preconditions2.changedFlags(changed | 1));
                return Unit.INSTANCE;
            default:
                jj5 state = (jj5) primary;
                NodeValue nodeValue = (NodeValue) secondary;
                ActionWrapper firstAction = (ActionWrapper) this.content;
                ActionWrapper secondAction = (ActionWrapper) action;
                u32 composer = (u32) composerArg;
                ((Integer) changedArg).intValue();
                Modifier3 modifier = this.modifier;
                int flags = Preconditions2.changedFlags(changed | 1);
                hj5.d(modifier, state, this.enabled, nodeValue, firstAction, secondAction, composer, flags);
                return Unit.INSTANCE;
        }
    }
}
