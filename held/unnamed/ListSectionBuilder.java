/*
 * Adds the feed screen's sections to a StoreTransaction when invoked, using the feed state, item
 * list, callbacks and skin captured by the constructor. Sections are added in this order: header,
 * summary, the item block, then the optional "empty", "more" and "error" sections, each only when
 * its condition on the state and list holds. Every call re-reads the same captured values, so
 * rebuilding after a state change needs a new instance. The result is always Unit.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ListSectionBuilder implements Function1 {
    public final FeedUiState state;
    public final List tag;
    public final Function0 onHeaderClick;
    public final IpodSkin scope;
    public final int scopeName;
    public final Listener listener;
    public final Function1 scopeContext;
    public final Function0 scopeSkin;

    /**
     * Stores the captured arguments as given, with no null checks; state and list are read on
     * every invoke, so a null state or list fails there and not here.
     */
    public ListSectionBuilder(FeedUiState feedUiState, List list, Function0 function0, IpodSkin ipodSkin, int i, Listener listener, Function1 function1, Function0 function02) {
        this.state = feedUiState;
        this.tag = list;
        this.onHeaderClick = function0;
        this.scope = ipodSkin;
        this.scopeName = i;
        this.listener = listener;
        this.scopeContext = function1;
        this.scopeSkin = function02;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        // The input must be a StoreTransaction; any other type throws ClassCastException before
        // any section is added.
        StoreTransaction storeTransaction = (StoreTransaction) input;
        FeedUiState feedUiState = this.state;
        Header header = feedUiState.header;
        String error = feedUiState.error;
        boolean hasMore = feedUiState.hasMore;
        IpodSkin ipodSkin = this.scope;
        // The header section is added only when the state carries a header; the same header field
        // is checked again later to decide the empty section.
        if (header != null) {
            SectionRenderer sectionRenderer = new SectionRenderer(header, this.onHeaderClick, ipodSkin, (byte) 8);
            StoreTransaction.section(storeTransaction, "header", new Callback3(true, -1054340345, sectionRenderer), 2);
        }
        String summary = feedUiState.summary;
        if (summary != null) {
            StoreTransaction.section(storeTransaction, "summary", new Callback3(true, 1744196866, new SummaryRenderer(summary, ipodSkin)), 2);
        }
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher((byte) 20);
        List list = this.tag;
        // The item count is taken once from the captured list, and the adapter, id mapper and
        // renderer below all read that same list, so it must not change size while the transaction
        // uses them.
        int size = list.size();
        CallbackAdapter callbackAdapter = new CallbackAdapter(callbackDispatcher, list, (byte) 14);
        ItemIdMapper itemIdMapper = new ItemIdMapper(list, (byte) 11);
        ItemSectionRenderer itemSectionRenderer = new ItemSectionRenderer(list, this.scopeName, ipodSkin, this.listener, this.scopeContext, (byte) 3);
        // The item block is always added, even for an empty list, in which case size is 0.
        storeTransaction.addItems(size, callbackAdapter, itemIdMapper, new Callback3(true, 2039820996, itemSectionRenderer));
        // The empty section needs all five conditions. For example, an empty list with a header,
        // hasMore false, error null and emptyText "No items" adds it; the same state with hasMore
        // true, or with no header, adds nothing here.
        if (list.isEmpty() && feedUiState.header != null && !hasMore && error == null && feedUiState.emptyText.length() > 0) {
            EmptySectionRenderer emptySectionRenderer = new EmptySectionRenderer(feedUiState, ipodSkin, (byte) 8);
            StoreTransaction.section(storeTransaction, "empty", new Callback3(true, 1044789062, emptySectionRenderer), 2);
        }
        // Both the "more" and the "error" section require at least one item, so an empty list
        // never shows them even when hasMore is true or an error is set.
        if (hasMore && !list.isEmpty()) {
            StoreTransaction.section(storeTransaction, "more", new Callback3(true, -1915712259, new MoreSectionRenderer(ipodSkin, (byte) 1)), 2);
        }
        if (error != null && !list.isEmpty()) {
            // This renderer gets the whole state and the second Function0 callback, not the header
            // and header click callback used above.
            SectionRenderer sectionRenderer2 = new SectionRenderer(feedUiState, this.scopeSkin, ipodSkin, (byte) 9);
            StoreTransaction.section(storeTransaction, "error", new Callback3(true, -1164402242, sectionRenderer2), 2);
        }
        return Unit.INSTANCE;
    }
}
