/*
 * Bundles an index, an item list and thirteen callbacks into a no-argument function so a category
 * click can run later. On invoke it first passes the boxed index to onIndex. It then hands the
 * same index, list and callbacks to MusicUiUtils.onCategoryClick and returns Unit. Every field is
 * final and set once by the constructor, so each invocation repeats the same two calls with the
 * same values.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DeferredLayoutAction implements Function0 {
    public final Function1 onIndex;
    public final int index;
    public final List items;
    public final Function0 callback1;
    public final Function0 callback2;
    public final Function0 callback3;
    public final Function0 callback4;
    public final Function0 callback5;
    public final Function0 callback6;
    public final Function0 callback7;
    public final Function0 callback8;
    public final Function0 callback9;
    public final Function0 callback10;
    public final Function0 callback11;
    public final Function0 callback12;
    public final Function0 callback13;

    public DeferredLayoutAction(Function1 onIndex, int index, List items, Function0 callback1, Function0 callback2, Function0 callback3, Function0 callback4, Function0 callback5, Function0 callback6, Function0 callback7, Function0 callback8, Function0 callback9, Function0 callback10, Function0 callback11, Function0 callback12, Function0 callback13) {
        this.onIndex = onIndex;
        this.index = index;
        this.items = items;
        this.callback1 = callback1;
        this.callback2 = callback2;
        this.callback3 = callback3;
        this.callback4 = callback4;
        this.callback5 = callback5;
        this.callback6 = callback6;
        this.callback7 = callback7;
        this.callback8 = callback8;
        this.callback9 = callback9;
        this.callback10 = callback10;
        this.callback11 = callback11;
        this.callback12 = callback12;
        this.callback13 = callback13;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Integer boxedIndex = Integer.valueOf(this.index);
        this.onIndex.invoke(boxedIndex);
        // The callbacks are passed by position in field order, so swapping two constructor
        // arguments silently swaps their roles in onCategoryClick. onIndex has already run by this
        // point, so anything it records is in place before the click is handled.
        MusicUiUtils.onCategoryClick(this.index, this.items, this.callback1, this.callback2, this.callback3, this.callback4, this.callback5, this.callback6, this.callback7, this.callback8, this.callback9, this.callback10, this.callback11, this.callback12, this.callback13);
        return Unit.INSTANCE;
    }
}
