/*
 * A composable lambda with two unrelated bodies, picked by which constructor ran. The first
 * constructor stores kind 0, and invoke forwards its stored values to SliderContent.draw. The
 * second stores kind 1, and invoke lays out a column with a hint line, a city search field bound
 * to a text state and a capped, scrollable city list. Both constructors fill the same generic
 * fields with different types, so invoke casts header, headerStyle and label back according to
 * kind. The composer and the changed-flag integer arrive as invoke's two arguments, and every path
 * returns Unit.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class HistoryPanelContent implements Function2 {
    /**
     * Holds the second list for kind 0 and the query state for kind 1; headerStyle and label
     * likewise switch between modifier and text (kind 0) and city and selection callback (kind 1).
     */
    public final Object header;
    public final Object headerStyle;
    public final Object label;
    public final List items;
    /**
     * Set to 0 or 1 by the constructor; any value other than 0 takes the default branch.
     */
    public final byte kind;
    public final IpodSkin theme;

    /**
     * Kind 0 constructor; the trailing int is accepted but not stored.
     */
    public HistoryPanelContent(IpodSkin ipodSkin, List list, List list2, Modifier modifier, String str, int i) {
        this.kind = 0;
        this.theme = ipodSkin;
        this.items = list;
        this.header = list2;
        this.headerStyle = modifier;
        this.label = str;
    }

    public HistoryPanelContent(IpodSkin ipodSkin, MutableState mutableState, List list, CityLocation cityLocation, Function1 function1) {
        this.kind = 1;
        this.theme = ipodSkin;
        this.header = mutableState;
        this.items = list;
        this.headerStyle = cityLocation;
        this.label = function1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Object obj3 = this.label;
        Object obj4 = this.headerStyle;
        Object obj5 = this.header;
        switch (b) {
            case 0:
                List list = (List) obj5;
                Modifier modifier = (Modifier) obj4;
                String text = (String) obj3;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Kind 0 only null-checks the incoming flags and passes a fixed flags value
                // derived from 385 instead of them.
                int flags = ComposeFlags.updateFlags(385);
                SliderContent.draw(this.theme, this.items, list, modifier, text, composer, flags);
                return Unit.INSTANCE;
            default:
                MutableState query = (MutableState) obj5;
                CityLocation city = (CityLocation) obj4;
                Function1 onSelect = (Function1) obj3;
                Composer composer2 = (Composer) obj;
                int i = (Integer) obj2;
                // The second argument is false only when the low two flag bits equal 2; for
                // example, i = 2 gives 2 & 3 = 2. When shouldRun returns false, the whole group is
                // skipped and nothing is emitted.
                if (composer2.shouldRun(i & 1, (i & 3) != 2)) {
                    // Column whose children are spaced 10 apart and aligned to the start edge.
                    ColumnMeasurePolicy columnPolicy = ColumnLayouts.measurePolicy(new SpacedAlignedArrangement(10.0F, true, new Alignment2(false)), LayoutDefaults.start, composer2, 6);
                    int keyHash = Long.hashCode(composer2.keyHash);
                    LocalMap locals = composer2.currentLocals();
                    EmptyModifier base = EmptyModifier.instance;
                    Modifier columnModifier = ComposeHelpers.materializeModifier(composer2, base);
                    // This startNode pairs with the endGroup(true) at the end of the branch; the
                    // node is created on first composition and reused afterwards.
                    composer2.startNode();
                    if (composer2.inserting) {
                        composer2.createNode(LayoutNode.factory);
                    } else {
                        composer2.useNode();
                    }
                    // Node properties are set in a fixed order: measure policy, locals, key hash,
                    // pending updates, then the modifier.
                    Updater.set(composer2, columnPolicy, LayoutDefaults.setPolicy);
                    Updater.set(composer2, locals, LayoutDefaults.setLocals);
                    Updater.set(composer2, keyHash, LayoutDefaults.setKeyHash);
                    Updater.applyPending(composer2);
                    Updater.set(composer2, columnModifier, LayoutDefaults.setModifier);
                    UiHelpers.hintText("Greetings, time, and weather sync to your city.", null, composer2, 6, 2);
                    String value = (String) query.getValue();
                    Modifier fieldModifier = LayoutModifiers.fillWidthFraction(base, 1.0F);
                    RoundedShape shape = RoundedShapes.rounded(12.0F);
                    KeyboardOptions keyboardOptions = new KeyboardOptions(0, 0, 3, 119);
                    IpodSkin pad = this.theme;
                    long textPrimary = pad.textPrimary;
                    long raised = pad.raised;
                    long progress = pad.progress;
                    TextFieldColors colors = FieldColors.create(textPrimary, textPrimary, raised, raised, progress, progress, Color.withAlpha(pad.textSecondary, 0.4F), pad.progress, pad.textSecondary, composer2, 2122311372);
                    // The field's change callback is remembered and rebuilt only when the query
                    // state object changes or the slot still holds the empty sentinel, so
                    // recompositions keep one callback instance.
                    boolean queryChanged = composer2.changed(query);
                    Object onValueChange = composer2.rememberedValue();
                    LayoutDefaults empty = ComposerSentinel.empty;
                    if (queryChanged || onValueChange == empty) {
                        onValueChange = new StateUpdater(query, (byte) 10);
                        composer2.updateRememberedValue(onValueChange);
                    }
                    // Shows the query state's current value; edits go to the remembered callback
                    // built over that same state.
                    TextFields.outlined(value, (Function1) onValueChange, fieldModifier, false, null, FieldDefaults.textStyle, null, null, false, null, keyboardOptions, null, true, 0, 0, shape, colors, composer2, 1573248, 12779520, 1933240);
                    // List height runs from 0 up to 340, so a long city list scrolls inside that
                    // bound.
                    Modifier scroller = LayoutModifiers.heightRange(base, 0.0F, 340.0F, 1);
                    List list2 = this.items;
                    // Bitwise OR runs every changed check rather than stopping at the first true
                    // one; the list content is rebuilt when the city list, selected city, skin or
                    // selection callback changes.
                    boolean changed = composer2.changedInstance(list2) | composer2.changedInstance(city) | composer2.changed(pad) | composer2.changed(onSelect);
                    Object listContent = composer2.rememberedValue();
                    if (changed || listContent == empty) {
                        listContent = new CityListContent(list2, city, pad, onSelect, (byte) 5);
                        composer2.updateRememberedValue(listContent);
                    }
                    ListHelpers.lazyList(scroller, null, null, null, null, null, false, null, (Function1) listContent, composer2, 6, 510);
                    composer2.endGroup(true);
                } else {
                    composer2.skipGroup();
                }
                return Unit.INSTANCE;
        }
    }
}
