/*
 * Emits the welcome name screen by driving the Compose composer directly. An outer scrolling
 * column node holds the brand text, chip and headline, then a nested form column holds the rest.
 * Each column is opened with startReusableNode, created or reused, given its measure policy,
 * locals, key hash and modifier through four setters, filled, and closed with endNode, so these
 * calls must stay balanced. nameState feeds the name field and is written back by its change
 * lambda. focusedState is shared by the focus modifier and the field. One remembered callback from
 * the animatable drives the entrance modifiers and the chip.
 */
package unnamed;

import androidx.compose.animation.core.Animatable;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.material3.Typography;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

/**
 * Content lambda for the welcome name screen. It takes a BoxWithConstraints scope, a composer and an
 * Integer flag word, and always returns Unit. It draws, in order: brand text, action chip,
 * headline, name form, optional error, button and privacy note.
 */
public final class WelcomeNameContent implements Function3 {
    /**
     * Supplies both text colours and is passed on to the name field.
     */
    public final IpodSkin theme;
    public final Function0 onNext;
    /**
     * Only forwarded to listenButton; nothing else on this screen reads it.
     */
    public final boolean showHint;
    public final Animatable controller;
    /**
     * While true, the name field is disabled, and listenButton receives the flag itself.
     */
    public final boolean busy;
    public final MutableState nameState;
    public final MutableState focusedState;
    /**
     * May be null; it is always handed to errorOf but shown as text only when not blank.
     */
    public final String errorMessage;

    /**
     * Parameters come in a different order from the fields: skin, animatable, busy, onNext, error,
     * name state, hint flag, focus state.
     */
    public WelcomeNameContent(IpodSkin ipodSkin, Animatable animatableValue, boolean busy, Function0 onNext, String errorMessage, MutableState nameState, boolean showHint, MutableState focusedState) {
        this.theme = ipodSkin;
        this.controller = animatableValue;
        this.busy = busy;
        this.onNext = onNext;
        this.errorMessage = errorMessage;
        this.nameState = nameState;
        this.showHint = showHint;
        this.focusedState = focusedState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The casts are unchecked: an argument of another type throws ClassCastException, and a
        // null third argument throws NullPointerException on unboxing.
        BoxWithConstraintsScope BoxWithConstraints = (BoxWithConstraintsScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = (Integer) obj3;
        // When both bits of mask 6 are clear, the flag gets 4 if composer.changed reports a change for
        // the receiver, otherwise 2.
        if ((intValue & 6) == 0) {
            intValue |= composer.changed(BoxWithConstraints) ? 4 : 2;
        }
        // The second argument is false only when bits 0x10 and 0x02 are set and 0x01 is clear,
        // since 0x13 & flags == 18 (0x12). Otherwise the else branch skips to the group end instead of
        // drawing.
        if (composer.shouldExecute((intValue & 0x13) != 18, intValue & 1)) {
            // tighter spacing when the constraint is below 500 dp
            boolean isCompact = Float.compare(StartScreenCalls.maxHeight(BoxWithConstraints), 500.0F) < 0;
            Modifier companion = Modifier.Companion;
            // The chain applies full width, then vertical scrolling with a remembered scroll
            // state, then heightIn with the box's maxHeight, then padding of 28 and 24; reordering
            // it changes what scrolls and what is padded.
            Modifier columnModifier = StartScreenCalls.padding(StartScreenCalls.heightIn(StartScreenCalls.verticalScroll(StartScreenCalls.fillMaxWidth(companion, 1.0F), StartScreenCalls.rememberScrollState(composer)), StartScreenCalls.maxHeight(BoxWithConstraints)), 28.0F, 24.0F);
            MeasurePolicy measurePolicy = PluginScreenNodes.columnPolicy(StartScreenCalls.ARRANGE_CENTER, StartScreenCalls.ALIGN_CENTER, composer, 54);
            // Key hash, locals and the materialized modifier are read before startReusableNode, so
            // they belong to the position where the node is about to open.
            int keyHash = composer.getCompoundKeyHash();
            CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
            Modifier materialized = PluginScreenNodes.materialize(composer, columnModifier);
            composer.startReusableNode();
            boolean inserting = composer.getInserting();
            Function0 constructor = PluginScreenNodes.CONSTRUCTOR;
            // On first composition the node is built with CONSTRUCTOR; on recomposition the node
            // already in that slot is reused.
            if (inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Object nodeSetter = PluginScreenNodes.SET_MEASURE_POLICY;
            // The four setters are kept in locals and reused for the form column, so both nodes
            // receive the same kinds of values in the same order.
            PluginScreenNodes.set(composer, measurePolicy, nodeSetter);
            Object nodeSetter2 = PluginScreenNodes.SET_LOCALS;
            PluginScreenNodes.set(composer, localMap, nodeSetter2);
            Integer keyHashValue = keyHash;
            Object nodeSetter3 = PluginScreenNodes.SET_KEY_HASH;
            PluginScreenNodes.set(composer, keyHashValue, nodeSetter3);
            Object nodeSetter4 = PluginScreenNodes.SET_MODIFIER;
            PluginScreenNodes.set(composer, materialized, nodeSetter4);
            Typography typography = StartScreenCalls.typography(composer);
            TextStyle brandBase = typography.getLabelLarge();
            IpodSkin theme = this.theme;
            long textSecondary = StartScreenCalls.textSecondary(theme);
            FontWeight weight = FontWeight.Companion.getSemiBold();
            TextStyle brandStyle = StartScreenCalls.textStyle(brandBase, textSecondary, 12, weight, 4, Float.NaN);
            Animatable controller = this.controller;
            // changedInstance compares by identity, so passing a new Animatable rebuilds the
            // progress callback even if it is equal to the old one.
            boolean changed = composer.changedInstance(controller);
            Object rememberedValue = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // A new callback is built only when composer.changedInstance flags the controller or the slot holds
            // the `empty` marker. Otherwise the stored one is reused.
            if (changed || rememberedValue == empty) {
                rememberedValue = StartScreenCalls.progressOf(controller);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 brandCallback = (Function0) rememberedValue;
            // The entrance offset is 0 here, 20 on the headline and 40 on the form.
            StartScreenCalls.text("DYLA", StartScreenCalls.entrance(companion, 0, brandCallback), 0, false, 0, brandStyle, composer);
            // isCompact picks the smaller value in each pair: gaps of 10, 8 and 22 instead of 32,
            // 14 and 34, and a chip height of 104 instead of 146. Float.compare is strict, so a
            // maxHeight of exactly 500 is not compact, and NaN is never compact.
            StartScreenCalls.spacer(composer, StartScreenCalls.height(companion, isCompact ? 10.0F : 32.0F));
            // The chip receives the progress callback directly rather than through an entrance
            // modifier of its own.
            StartScreenCalls.actionChip(brandCallback, StartScreenCalls.height(StartScreenCalls.fillMaxWidth(StartScreenCalls.widthIn(288.0F), 1.0F), isCompact ? 104.0F : 146.0F), composer);
            StartScreenCalls.spacer(composer, StartScreenCalls.height(companion, isCompact ? 8.0F : 14.0F));
            TextStyle headlineBase = typography.getTitleLarge();
            long textPrimary = StartScreenCalls.textPrimary(theme);
            // The headline reuses the SemiBold weight chosen for the brand text but takes
            // textPrimary instead of textSecondary.
            TextStyle headlineStyle = StartScreenCalls.textStyle(headlineBase, textPrimary, 25, weight, -0.3F, 31);
            Modifier headlineModifier = StartScreenCalls.heading(companion);
            StartScreenCalls.text("Welcome to Dyla.", StartScreenCalls.entrance(headlineModifier, 20, brandCallback), 3, false, 0, headlineStyle, composer);
            StartScreenCalls.spacer(composer, StartScreenCalls.height(companion, isCompact ? 22.0F : 34.0F));
            Modifier formWidth = StartScreenCalls.fillMaxWidth(StartScreenCalls.widthIn(360.0F), 1.0F);
            Modifier formModifier = StartScreenCalls.entrance(formWidth, 40, brandCallback);
            // The form column uses ARRANGE_TOP and ALIGN_START where the outer column uses the
            // CENTER pair, and passes 0 where the outer one passes 54.
            MeasurePolicy measurePolicy2 = PluginScreenNodes.columnPolicy(StartScreenCalls.ARRANGE_TOP, StartScreenCalls.ALIGN_START, composer, 0);
            int keyHash2 = composer.getCompoundKeyHash();
            CompositionLocalMap localMap2 = composer.getCurrentCompositionLocalMap();
            Modifier materialized2 = PluginScreenNodes.materialize(composer, formModifier);
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            PluginScreenNodes.set(composer, measurePolicy2, nodeSetter);
            PluginScreenNodes.set(composer, localMap2, nodeSetter2);
            PluginScreenNodes.set(composer, keyHash2, nodeSetter3);
            PluginScreenNodes.set(composer, materialized2, nodeSetter4);
            TextStyle promptStyle = StartScreenCalls.textStyle(typography.getBodyMedium(), textPrimary, 16, FontWeight.Companion.getMedium(), Float.NaN, Float.NaN);
            StartScreenCalls.text("What should we call you?", StartScreenCalls.padding(companion, 3.0F, 0.0F, 0.0F, 10.0F), 0, false, 0, promptStyle, composer);
            MutableState nameState = this.nameState;
            // Reading the state during composition subscribes this content to it, so each edit
            // recomposes with the new text; the value must be a String or the cast fails.
            String str = (String) nameState.getValue();
            boolean busy = this.busy;
            boolean enabled = !busy;
            TextStyle fieldStyle = StartScreenCalls.textStyle(typography.getBodyMedium(), textPrimary, 19, null, Float.NaN, 25);
            Function0 onNext = this.onNext;
            Modifier fullWidth = StartScreenCalls.fillMaxWidth(companion, 1.0F);
            MutableState focusedState = this.focusedState;
            Modifier focusModifier = StartScreenCalls.onFocus(fullWidth, focusedState);
            String errorMessage = this.errorMessage;
            // errorOf receives the message even when it is null or blank; only the text below is
            // gated by isBlank.
            Modifier fieldModifier = StartScreenCalls.errorOf(focusModifier, errorMessage);
            // The field shows nameState's current value; edits set nameState, and the Done key
            // runs onNext.
            StartScreenCalls.nameField(str, value -> {
                nameState.setValue(value);
                return Unit.INSTANCE;
            }, fieldModifier, enabled, fieldStyle, onNext, theme, focusedState, composer);
            // Null, empty and whitespace-only messages all skip the error text; for example, "  "
            // takes the else branch.
            if (errorMessage != null && !StringsKt.isBlank(errorMessage)) {
                // Each branch pairs its own group key with endReplaceGroup. Keep them paired when editing
                // either branch.
                composer.startReplaceGroup(-1049288390);
                TextStyle errorStyle = StartScreenCalls.textStyle(typography.getBodySmall(), textPrimary, Float.NaN, null, Float.NaN, 18);
                Modifier errorPadding = StartScreenCalls.padding(companion, 3.0F, 9.0F, 0.0F, 0.0F);
                StartScreenCalls.text(errorMessage, errorPadding, 0, false, 0, errorStyle, composer);
                composer.endReplaceGroup();
            } else {
                // This empty group gives both outcomes the same group shape, so toggling the error
                // replaces only this group.
                composer.startReplaceGroup(-1048993766);
                composer.endReplaceGroup();
            }
            StartScreenCalls.spacer(composer, StartScreenCalls.height(companion, 16.0F));
            // The button and the field's Done key call the same onNext, so either one submits.
            StartScreenCalls.listenButton(busy, this.showHint, onNext, composer);
            StartScreenCalls.spacer(composer, StartScreenCalls.height(companion, 17.0F));
            TextStyle noteStyle = StartScreenCalls.textStyle(typography.getBodySmall(), textSecondary, 12, null, Float.NaN, 18);
            StartScreenCalls.text("Your name stays on this device.", StartScreenCalls.fillMaxWidth(companion, 1.0F), 3, false, 0, noteStyle, composer);
            // One endNode for each startReusableNode above: the form column first, then the outer column.
            composer.endNode();
            composer.endNode();
        } else {
            // When skipping, nothing is emitted, and the nodes from the previous composition stay
            // as they were.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
