/*
 * List-building callback run against a StoreTransaction. It adds an action block when remoteId is
 * empty, binds one item per entry of remoteId, and appends a keyed "typing" block while isTyping
 * is set. Each item's content is a ReplyItemContent that carries the list and every captured
 * field, so this builder only forwards state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScreenContentBuilder implements Function1 {
    public final TogetherState $vm;
    public final MutableState $scof;
    public final MutableState $replyState;
    public final Function1 $values;
    public final String $key;
    public final Function1 $onClick;
    public final ThemeScope $weight;
    public final Function1 $onDismiss;
    public final int $width;
    public final String $label;
    public final Map $extras;

    public ScreenContentBuilder(TogetherState togetherState, MutableState mutableState, MutableState mutableState2, Function1 function1, String str, Function1 function12, ThemeScope themeScope, Function1 function13, int i, String str2, Map map) {
        this.$vm = togetherState;
        this.$scof = mutableState;
        this.$replyState = mutableState2;
        this.$values = function1;
        this.$key = str;
        this.$onClick = function12;
        this.$weight = themeScope;
        this.$onDismiss = function13;
        this.$width = i;
        this.$label = str2;
        this.$extras = map;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        StoreTransaction handler = (StoreTransaction) obj;
        TogetherState packet = this.$vm;
        // The empty-list block uses ActionBlock variant 0 and a null key, and it is added before
        // the items are bound.
        if (packet.remoteId.isEmpty()) {
            ActionBlock block = new ActionBlock(packet, (byte) 0);
            Callback3 action = new Callback3(true, -1503780452, block);
            StoreTransaction.addAction(handler, null, action, 3);
        }
        ArrayList displayName = packet.remoteId;
        KeyLambda keyLambda = new KeyLambda((byte) 13);
        int size = displayName.size();
        CallbackAdapter id = new CallbackAdapter(keyLambda, displayName, (byte) 6);
        ItemsLambda contentType = new ItemsLambda(displayName, (byte) 1);
        ReplyItemContent callback = new ReplyItemContent(displayName, this.$scof, this.$replyState, packet, this.$values, this.$key, this.$onClick, this.$weight, this.$onDismiss, this.$width, this.$label, this.$extras);
        // The item count is read from remoteId at this call. Keys come from KeyLambda through
        // CallbackAdapter, and content types come from ItemsLambda.
        handler.bind(size, id, contentType, new Callback3(true, 2039820996, callback));
        if (packet.isTyping) {
            // Uses ActionBlock variant 1, added after the items under the key "typing".
            ActionBlock block = new ActionBlock(packet, (byte) 1);
            Callback3 action3 = new Callback3(true, 1712291027, block);
            StoreTransaction.addAction(handler, "typing", action3, 2);
        }
        return Unit.INSTANCE;
    }
}
