/*
 * Fills a StoreTransaction with list items in one of two layouts, picked by which constructor ran.
 * Kind 0 adds one item per entry of items, each drawn by ListItemContent with the stored Long and
 * both Function1 callbacks. Kind 1 first adds a "header" item built from the PlaylistSource, then
 * one RadioItemContent per entry. The untyped fields timestamp, callbackA and callbackB hold
 * different types for each kind, and invoke casts them to match, so a field's contents and kind
 * must come from the same constructor.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListPainter implements Function1 {
    /**
     * Set to 0 or 1 by the constructor; invoke treats every value except 0 as the second layout.
     */
    public final byte kind;
    public final List items;
    public final int size;
    /**
     * Holds a Long for kind 0 and a PlaylistSource for kind 1, matching the casts in invoke.
     */
    public final Object timestamp;
    public final ThemeColors context;
    /**
     * Holds a Function1 for kind 0 and a Listener for kind 1; callbackB likewise holds a Function1
     * or the view model.
     */
    public final Object callbackA;
    public final Object callbackB;

    public ListPainter(
            final List list,
            final int size,
            final Long timestamp,
            final ThemeColors themeColors,
            final Function1 function1,
            final Function1 function2) {
        super();
        this.kind = 0;
        this.items = list;
        this.size = size;
        this.timestamp = timestamp;
        this.context = themeColors;
        this.callbackA = function1;
        this.callbackB = function2;
    }

    @Override
    public final Object invoke(final Object o) {
        final byte kind = this.kind;
        final Object callbackB = this.callbackB;
        final Object callbackA = this.callbackA;
        final Object timestamp = this.timestamp;
        switch (kind) {
            case 0:
                {
                    final StoreTransaction storeTransaction = (StoreTransaction) o;
                    // getClass() works as a null check, throwing before any item is added.
                    storeTransaction.getClass();
                    final Long time = (Long)timestamp;
                    final Function1 function1 = (Function1)callbackA;
                    final Function1 function2 = (Function1)callbackB;
                    // The item count, the key adapter, the content-type provider and the item
                    // content are all built over the same items list.
                    storeTransaction.addItems(
                            this.items.size(),
                            new CallbackAdapter(new CallbackDispatcher((byte) 10), this.items, (byte) 10),
                            new ContentTypeProvider(this.items, (byte) 8),
                            new ActionWrapper(
                                    true,
                                    2039820996,
                                    new ListItemContent(
                                            this.items,
                                            this.size,
                                            time,
                                            this.context,
                                            function1,
                                            function2)));
                    return Unit.INSTANCE;
                }
            default:
                {
                    final StoreTransaction lazyStore = (StoreTransaction) o;
                    lazyStore.getClass();
                    final Listener listener = (Listener)callbackA;
                    final YoutubeRadioViewModel radioViewModel = (YoutubeRadioViewModel)callbackB;
                    final ThemeColors context = this.context;
                    // The header is added before the per-entry items, with the PlaylistSource and
                    // theme passed to HeaderContent.
                    StoreTransaction.addItem(
                            lazyStore,
                            "header",
                            new ActionWrapper(
                                    true,
                                    -1238229618,
                                    new HeaderContent((PlaylistSource)timestamp, context, (byte) 9)),
                            2);
                    lazyStore.addItems(
                            this.items.size(),
                            new CallbackAdapter(
                                    new RustFutureCompleteCallback((byte) 26),
                                    this.items,
                                    (byte) 18),
                            new ContentTypeProvider(this.items, (byte) 15),
                            new ActionWrapper(
                                    true,
                                    2039820996,
                                    new RadioItemContent(
                                            this.items, this.size, context, listener, radioViewModel, (byte) 2)));
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Its argument order differs from the first constructor: inputSource goes into timestamp, and
     * the listener and view model go into callbackA and callbackB.
     */
    public ListPainter(
            final List items,
            final PlaylistSource inputSource,
            final ThemeColors themeColors,
            final int size,
            final Listener onVideoMenuClick,
            final YoutubeRadioViewModel radioViewModel) {
        super();
        this.kind = 1;
        this.items = items;
        this.timestamp = inputSource;
        this.context = themeColors;
        this.size = size;
        this.callbackA = onVideoMenuClick;
        this.callbackB = radioViewModel;
    }
}
