/*
 * Acts as a one-argument function whose behavior is chosen by a kind byte fixed at construction.
 * Kinds 0 to 2 come from the six-argument constructor and treat the argument as a
 * StoreTransaction. They register one list entry per item of the stored list, with content that
 * carries the stored index, skin, counter state and view model. Kind 3 is fixed by the
 * five-argument constructor and runs one step of a focus search, reporting whether to stop,
 * succeed or keep going. The four generic slots hold different types per kind, and invoke casts
 * them back to match.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MultiCaseAction implements Function1 {
    public final byte kind;
    public final Object first;
    public final int index;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public MultiCaseAction(FocusObserver focusedItem, FocusObserver searchNode, CachedValue cachedValue, int index, BreakCallback breakCallback) {
        this.kind = (byte) 3;
        this.first = focusedItem;
        this.second = searchNode;
        this.third = cachedValue;
        this.index = index;
        this.fourth = breakCallback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // Any kind other than 0, 1 or 2 reaches the focus-search branch. The six-argument
        // constructor must therefore receive one of those three, or the casts in that branch throw
        // ClassCastException.
        switch (kind) {
            case 0: {
                List items = (List) first;
                IpodSkin ipodSkin = (IpodSkin) second;
                CounterState counterState = (CounterState) third;
                PlaybackViewModel playbackViewModel = (PlaybackViewModel) fourth;
                StoreTransaction storeTransaction = (StoreTransaction) obj;
                // getClass throws NullPointerException when invoked with null, before any item is
                // registered.
                storeTransaction.getClass();
                ItemKeyLambda keyLambda = new ItemKeyLambda((byte) 11);
                int size = items.size();
                CallbackAdapter callbackAdapter = new CallbackAdapter(keyLambda, items, (byte) 3);
                ContentTypeLambda contentType = new ContentTypeLambda(items, (byte) 2);
                // The three list cases differ only in the bytes handed to the key lambda, adapter,
                // content type lambda and ListItemContent: 11, 3, 2 and 0 here. Case 1 uses 10, 4,
                // 3 and 1, and case 2 uses 12, 5, 4 and 2.
                storeTransaction.items(size, callbackAdapter, contentType, new Callback3(true, 2039820996, new ListItemContent(items, this.index, ipodSkin, counterState, playbackViewModel, (byte) 0)));
                return Unit.INSTANCE;
            }
            case 1: {
                List items = (List) first;
                IpodSkin ipodSkin = (IpodSkin) second;
                CounterState counterState = (CounterState) third;
                PlaybackViewModel playbackViewModel = (PlaybackViewModel) fourth;
                StoreTransaction storeTransaction = (StoreTransaction) obj;
                storeTransaction.getClass();
                ItemKeyLambda keyLambda = new ItemKeyLambda((byte) 10);
                int size = items.size();
                CallbackAdapter callbackAdapter = new CallbackAdapter(keyLambda, items, (byte) 4);
                ContentTypeLambda contentType = new ContentTypeLambda(items, (byte) 3);
                storeTransaction.items(size, callbackAdapter, contentType, new Callback3(true, 2039820996, new ListItemContent(items, this.index, ipodSkin, counterState, playbackViewModel, (byte) 1)));
                return Unit.INSTANCE;
            }
            case 2: {
                List items = (List) first;
                IpodSkin ipodSkin = (IpodSkin) second;
                CounterState counterState = (CounterState) third;
                PlaybackViewModel playbackViewModel = (PlaybackViewModel) fourth;
                StoreTransaction storeTransaction = (StoreTransaction) obj;
                storeTransaction.getClass();
                ItemKeyLambda keyLambda = new ItemKeyLambda((byte) 12);
                int size = items.size();
                CallbackAdapter callbackAdapter = new CallbackAdapter(keyLambda, items, (byte) 5);
                ContentTypeLambda contentType = new ContentTypeLambda(items, (byte) 4);
                storeTransaction.items(size, callbackAdapter, contentType, new Callback3(true, 2039820996, new ListItemContent(items, this.index, ipodSkin, counterState, playbackViewModel, (byte) 2)));
                return Unit.INSTANCE;
            }
            default: {
                FocusObserver focusedItem = (FocusObserver) first;
                FocusObserver searchNode = (FocusObserver) second;
                CachedValue cachedValue = (CachedValue) third;
                BreakCallback breakCallback = (BreakCallback) fourth;
                BoundsSearchScope scope = (BoundsSearchScope) obj;
                Boolean result;
                // Stop once focus is no longer on the item the search started from
                if (focusedItem != ((FocusManagerImpl) ((NodeTree) NodeLookup.requireOwner(searchNode)).getFocusOwner()).getActiveFocusTarget()) {
                    result = Boolean.TRUE;
                } else {
                    boolean found = FocusSearch.searchChildren(this.index, breakCallback, searchNode, cachedValue);
                    // null keeps searching while more content can still be laid out
                    result = !found && scope.hasMoreContent() ? null : Boolean.valueOf(found);
                }
                return result;
            }
        }
    }

    /**
     * Here the kind comes from the caller, unlike the other constructor. List, skin, counter state
     * and view model fill first, second, third and fourth in that order, which the list cases of
     * invoke rely on when casting.
     */
    public MultiCaseAction(List list, int index, IpodSkin ipodSkin, CounterState counterState, PlaybackViewModel playbackViewModel, byte kind) {
        this.kind = kind;
        this.first = list;
        this.index = index;
        this.second = ipodSkin;
        this.third = counterState;
        this.fourth = playbackViewModel;
    }
}
