/*
 * Composes the paste-a-link step: a column holding a badge, a title and caption, a rounded input
 * row, a status line and a Cancel/Continue button row. The input row pairs a text field bound to
 * linkState with an animated control that switches on whether the link is empty, and edits go
 * through a remembered updater that also receives busyState. resolvedState, failedState and
 * busyState are read here to drive the status message and to enable Continue, while the remembered
 * done and continue callbacks take selectedPackage, onContinue and resolvedState. Each layout node
 * is opened with startReusableNode and closed with endGroup(true), nested as column, field row and
 * box, then the button row.
 */
package unnamed;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class PasteLinkScreen implements Function3 {
    public final IpodSkin skin;
    public final String selectedPackage;
    public final Function1 onContinue;
    public final MutableState linkState;
    public final MutableState resolvedState;
    public final MutableState busyState;
    public final Context context;
    public final MutableState failedState;
    public final Function0 onCancel;

    public PasteLinkScreen(IpodSkin skin, String selectedPackage, Function1 onContinue, MutableState linkState, MutableState resolvedState, MutableState busyState, Context context, MutableState failedState, Function0 onCancel) {
        this.skin = skin;
        this.selectedPackage = selectedPackage;
        this.onContinue = onContinue;
        this.linkState = linkState;
        this.resolvedState = resolvedState;
        this.busyState = busyState;
        this.context = context;
        this.failedState = failedState;
        this.onCancel = onCancel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Composer2 composer2 = (Composer2) obj2;
        int intValue = (Integer) obj3;
        // With flags 16 the test (flags & 17) != 16 is false, which together with bit 0 being
        // clear lets the composer skip to the group end below; flags of 17 or 0 make the test
        // true.
        if (composer2.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
            EmptyModifier base = EmptyModifier.INSTANCE;
            Modifier3 columnPadding = Log2.paddingWithDefaults(Log2.symmetricPadding(base, 22.0f, 0.0f, 2), 0.0f, 8.0f, 0.0f, 18.0f, 5);
            ColumnMeasurePolicy columnPolicy = RememberedPairs.columnMeasurePolicy(LayoutArrangements.top, Arrangement2.alignStart, composer2, 0);
            int columnHash = Long.hashCode(composer2.compoundKeyHash);
            CompositionContext columnLocals = composer2.currentLocalMap();
            Modifier3 columnModifier = Animations.materialize(composer2, columnPadding);
            RecomposeHelpers.Companion.getClass();
            // Starts the column node. On first composition (inserting) a new node is created from
            // the factory, otherwise the existing node is reused, and in both cases the policy,
            // locals, key hash and modifier are then set in that fixed order.
            composer2.startReusableNode();
            boolean inserting = composer2.inserting;
            NodeFactory factory = LayoutNode.CONSTRUCTOR;
            if (inserting) {
                composer2.createNode(factory);
            } else {
                composer2.useNode();
            }
            NodeSetter setMeasurePolicy = Arrangement2.setMeasurePolicy;
            Updater.set(composer2, columnPolicy, setMeasurePolicy);
            NodeSetter setLocalMap = Arrangement2.setLocalMap;
            Updater.set(composer2, columnLocals, setLocalMap);
            Integer columnHashValue = columnHash;
            NodeSetter setKeyHash = Arrangement2.setKeyHash;
            Updater.set(composer2, columnHashValue, setKeyHash);
            Updater.reconcileKeyHash(composer2);
            NodeSetter setModifier = Arrangement2.setModifier;
            Updater.set(composer2, columnModifier, setModifier);
            ImportComponentsKt.importBadge(null, composer2, 0);
            Updater.spacer(composer2, LayoutModifiers.height(base, 6.0f));
            CodecHolder theme = LocalTheme.local;
            TextStyle titleStyle = ((AppTheme) composer2.consume(theme)).titleStyle;
            IpodSkin skin = this.skin;
            long textColor = skin.textColor;
            FontWeight weight = FontWeight.titleWeight;
            TextComposable.text("Paste a link", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    TextStyle.copy(titleStyle, textColor, StateFactory.sp(22), weight, null, null, 0L, 0, 0L, null, 16777208), composer2, 6, 0, 131070);
            Updater.spacer(composer2, LayoutModifiers.height(base, 4.0f));
            TextComposable.text("A track, an album or a whole playlist, from any service an installed package supports.", null, 0L,
                    0L, null, 0L, null, 0L, 0, false, 0, 0,
                    TextStyle.copy(((AppTheme) composer2.consume(theme)).captionStyle, skin.secondaryTextColor, StateFactory.sp(13), null, null, null, 0L, 0, 0L, null, 16777212), composer2, 6, 0,
                    131070);
            Updater.spacer(composer2, LayoutModifiers.height(base, 16.0f));
            // The field row fills the width with a minimum height of 56, is clipped to rounded
            // corners of 16 and is drawn on the skin surface before its inner padding is applied.
            Modifier3 fieldPadding = Log2.padding(ClipModifiers.skinSurface(Animations.clip(LayoutModifiers.heightIn(LayoutModifiers.fillMaxWidth(base, 1.0f), 56.0f, 0.0f, 2), PaddingValuesFactory.roundedCorners(16.0f)), skin, 16.0f), 14.0f, 6.0f,
                    6.0f, 6.0f);
            VerticalBias centerVertically = Arrangement2.centerVertically;
            RowMeasurePolicy fieldRowPolicy = CardStyles.rowMeasurePolicy(LayoutArrangements.start, centerVertically, composer2, 48);
            int fieldRowHash = Long.hashCode(composer2.compoundKeyHash);
            CompositionContext fieldRowLocals = composer2.currentLocalMap();
            Modifier3 fieldRowModifier = Animations.materialize(composer2, fieldPadding);
            composer2.startReusableNode();
            if (composer2.inserting) {
                composer2.createNode(factory);
            } else {
                composer2.useNode();
            }
            Updater.set(composer2, fieldRowPolicy, setMeasurePolicy);
            Updater.set(composer2, fieldRowLocals, setLocalMap);
            Strings.applyKeyHash(fieldRowHash, composer2, setKeyHash, composer2);
            Updater.set(composer2, fieldRowModifier, setModifier);
            ModifierScope rowScope = ModifierScope.INSTANCE;
            // Weight 1 lets the text box take the row width left over after the 8-wide spacer and
            // the paste/clear control.
            Modifier3 boxWeight = ModifierScope.weight(rowScope, 1.0f);
            MeasurePolicy boxPolicy = LayoutFactory.boxMeasurePolicy(Arrangement2.topStart, false);
            int boxHash = Long.hashCode(composer2.compoundKeyHash);
            CompositionContext boxLocals = composer2.currentLocalMap();
            Modifier3 boxModifier = Animations.materialize(composer2, boxWeight);
            composer2.startReusableNode();
            if (composer2.inserting) {
                composer2.createNode(factory);
            } else {
                composer2.useNode();
            }
            Updater.set(composer2, boxPolicy, setMeasurePolicy);
            Updater.set(composer2, boxLocals, setLocalMap);
            Strings.applyKeyHash(boxHash, composer2, setKeyHash, composer2);
            Updater.set(composer2, boxModifier, setModifier);
            MutableState linkState = this.linkState;
            // The placeholder is drawn only while the link is empty, in the same box as the field.
            // Each branch uses its own replace-group key, and the empty branch still opens and
            // closes a group so that the slot layout stays aligned.
            if (((String) linkState.getValue()).length() == 0) {
                composer2.startReplaceGroup(797328257);
                TextComposable.text("https://\u2026", null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0,
                        TextStyle.copy(((AppTheme) composer2.consume(theme)).bodyStyle, ColorUtils.withAlpha(skin.secondaryTextColor, 0.7f), StateFactory.sp(15), null, null, null, 0L, 0, 0L, null,
                        16777212), composer2, 6, 24576, 114686);
                composer2.endGroup(false);
            } else {
                composer2.startReplaceGroup(797687392);
                composer2.endGroup(false);
            }
            String link = (String) linkState.getValue();
            TextStyle fieldStyle = TextStyle.copy(((AppTheme) composer2.consume(theme)).bodyStyle, skin.textColor, StateFactory.sp(15), null, null, null, 0L, 0, 0L, null, 16777212);
            SolidBrush cursorBrush = new SolidBrush(skin.accentColor);
            KeyboardOptions keyboardOptions = new KeyboardOptions(0, 5, 2, 115);
            String selectedPackage = this.selectedPackage;
            // The bitwise or keeps both changed calls running every time, because each one
            // occupies a slot in the composer and skipping one would shift the later slots.
            boolean packageChanged = composer2.changed(selectedPackage);
            Function1 onContinue = this.onContinue;
            boolean inputsChanged = packageChanged | composer2.changed(onContinue);
            Object onDone = composer2.rememberedValue();
            MutableState resolvedState = this.resolvedState;
            Arrangement2 empty = ComposeSpacing.EMPTY;
            // The done action is rebuilt only when the package or the continue callback has
            // changed, or when nothing is stored yet (the EMPTY sentinel); otherwise the
            // remembered instance is reused, which keeps KeyboardActions stable across
            // recompositions.
            if (inputsChanged || onDone == empty) {
                onDone = new BreakCallback(selectedPackage, onContinue, resolvedState, (byte) 18);
                composer2.updateRememberedValue(onDone);
            }
            KeyboardActions keyboardActions = new KeyboardActions(null, (Function1) onDone, null, null, 61);
            Modifier3 fieldWidth = LayoutModifiers.fillMaxWidth(base, 1.0f);
            Object semanticsBlock = composer2.rememberedValue();
            // Created once and never rebuilt, since it captures nothing.
            if (semanticsBlock == empty) {
                semanticsBlock = new ResultFilter((byte) 29);
                composer2.updateRememberedValue(semanticsBlock);
            }
            Modifier3 fieldModifier = SemanticsModifiers.semantics(fieldWidth, false, (Function1) semanticsBlock);
            Object onValueChange = composer2.rememberedValue();
            MutableState busyState = this.busyState;
            // Created only on first composition, capturing linkState and busyState, so later
            // recompositions keep this same updater.
            if (onValueChange == empty) {
                onValueChange = new StateUpdater(linkState, busyState, (byte) 2);
                composer2.updateRememberedValue(onValueChange);
            }
            OutlinedTextFieldComposable.textField(link, (Function1) onValueChange, fieldModifier, false, fieldStyle, keyboardOptions, keyboardActions, true, 0, 0, null, null, null, cursorBrush, null, composer2, 102236208, 0,
                    48664);
            // Closes the box; the next endGroup(true) closes the field row after the spacer and
            // the paste/clear control.
            composer2.endGroup(true);
            Updater.spacer(composer2, LayoutModifiers.width(base, 8.0f));
            // The animated content switches between two states keyed on whether the link is empty,
            // using a key function that is remembered once and the label pasteOrClear; its content
            // lambda gets the context and both the link and busy states.
            Boolean isEmpty = ((String) linkState.getValue()).length() == 0;
            Object contentKey = composer2.rememberedValue();
            if (contentKey == empty) {
                contentKey = new SwitchFunction((byte) 0);
                composer2.updateRememberedValue(contentKey);
            }
            MediaUtil.animatedContent(isEmpty, null, (Function1) contentKey, null, "pasteOrClear", null, Animations.composableLambda(-195687707, new PasteOrClearContent(this.context, linkState, busyState), composer2), composer2,
                    1597824, 42);
            composer2.endGroup(true);
            Updater.spacer(composer2, LayoutModifiers.height(base, 10.0f));
            // The status line is recomposed from the current link, package, resolved, failed and
            // busy values on every pass.
            ImportComponentsKt.statusMessage((String) linkState.getValue(), selectedPackage, (String) resolvedState.getValue(), (Boolean) this.failedState.getValue(), (Boolean) busyState.getValue(),
                    composer2, 0);
            Updater.spacer(composer2, LayoutModifiers.height(base, 18.0f));
            // Buttons are spaced 10 apart. Cancel has weight 1 and Continue weight 2, so after the
            // gap Continue gets two thirds of the row, for example 200 of a 310-wide row.
            RowMeasurePolicy buttonRowPolicy = CardStyles.rowMeasurePolicy(new SpacedAlignedArrangement(10.0f, true, new Alignment2(false)), Arrangement2.alignTop, composer2, 6);
            int buttonRowHash = Long.hashCode(composer2.compoundKeyHash);
            CompositionContext buttonRowLocals = composer2.currentLocalMap();
            Modifier3 buttonRowModifier = Animations.materialize(composer2, base);
            composer2.startReusableNode();
            if (composer2.inserting) {
                composer2.createNode(factory);
            } else {
                composer2.useNode();
            }
            Updater.set(composer2, buttonRowPolicy, setMeasurePolicy);
            Updater.set(composer2, buttonRowLocals, setLocalMap);
            Strings.applyKeyHash(buttonRowHash, composer2, setKeyHash, composer2);
            Updater.set(composer2, buttonRowModifier, setModifier);
            Modifier3 cancelWeight = ModifierScope.weight(rowScope, 1.0f);
            UiHelpers.button("Cancel", this.onCancel, cancelWeight, false, false, null, composer2, 6, 56);
            // Same rebuild rule as the done action: a new TaskRunner is made only when the package
            // or the callback has changed, or when nothing is remembered yet.
            boolean continueChanged = composer2.changed(selectedPackage) | composer2.changed(onContinue);
            Object onContinueClick = composer2.rememberedValue();
            if (continueChanged || onContinueClick == empty) {
                onContinueClick = new TaskRunner(selectedPackage, onContinue, resolvedState);
                composer2.updateRememberedValue(onContinueClick);
            }
            // Continue is enabled only when a package is selected and resolvedState holds a
            // non-null value; while resolvedState is null it stays disabled even with a package
            // selected.
            UiHelpers.button("Continue", (Function0) onContinueClick, ModifierScope.weight(rowScope, 2.0f), selectedPackage != null && (String) resolvedState.getValue() != null, true,
                    com.garmetix.app.R.drawable.ic_fmi_forward, composer2, 24582, 0);
            composer2.endGroup(true);
            // Closes the column opened at the top; the button row was closed just above.
            composer2.endGroup(true);
        } else {
            // When skipping, the composer keeps the content emitted on the previous pass for this
            // group.
            composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
