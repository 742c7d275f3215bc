package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

/**
 * Content lambda for the welcome name screen. It takes a lz receiver, a u32 composer and an
 * Integer flag word, and always returns Unit. It draws, in order: brand text, action chip,
 * headline, name form, optional error, button and privacy note.
 */
public final class WelcomeNameContent implements Function3 {
    public final IpodSkin theme;
    public final Function0 onNext;
    public final boolean showHint;
    public final AnimatableValue controller;
    public final boolean busy;
    public final ut3 nameState;
    public final ut3 focusedState;
    public final String errorMessage;

    /**
     * Parameter order differs from field order: busy comes third and nameState sixth. Check call
     * sites before reordering.
     */
    public WelcomeNameContent(IpodSkin ipodSkin, AnimatableValue animatableValue, boolean busy, Function0 onNext, String errorMessage, ut3 nameState, boolean showHint, ut3 focusedState) {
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
        lz BoxWithConstraints = (lz) obj;
        u32 composer = (u32) obj2;
        int intValue = (Integer) obj3;
        // When both bits of mask 6 are clear, the flag gets 4 if composer.f reports a change for
        // the receiver, otherwise 2.
        if ((intValue & 6) == 0) {
            intValue |= composer.f(BoxWithConstraints) ? 4 : 2;
        }
        // The second argument is false only when bits 0x10 and 0x02 are set and 0x01 is clear,
        // since 0x13 & flags == 18 (0x12). Otherwise the else branch calls composer.X() instead of
        // drawing.
        if (composer.U(intValue & 1, (intValue & 0x13) != 18)) {
            // tighter spacing when the constraint is below 500 dp
            boolean isCompact = od1.a(BoxWithConstraints.b(), 500.0F) < 0;
            vp3 companion = vp3.b;
            yp3 columnModifier = ly.F(eh5.g(vm6.G(eh5.c(companion, 1.0F), vm6.F(composer), true), BoxWithConstraints.b(), 0.0F, 2), 28.0F, 24.0F);
            wv alignment = xi4.z;
            qq0 measurePolicy = oq0.a(wj.d, alignment, composer, 54);
            int keyHash = Long.hashCode(composer.T);
            md4 localMap = composer.l();
            yp3 materialized = h8.G(composer, columnModifier);
            pt0.d.getClass();
            composer.g0();
            boolean inserting = composer.S;
            yu0 constructor = yu2.d0;
            if (inserting) {
                composer.k(constructor);
            } else {
                composer.p0();
            }
            xs0 nodeSetter = xi4.E;
            sb5.H(composer, measurePolicy, nodeSetter);
            xs0 nodeSetter2 = xi4.D;
            sb5.H(composer, localMap, nodeSetter2);
            Integer keyHashValue = keyHash;
            xs0 nodeSetter3 = xi4.F;
            sb5.H(composer, keyHashValue, nodeSetter3);
            sb5.C(composer);
            xs0 nodeSetter4 = xi4.C;
            sb5.H(composer, materialized, nodeSetter4);
            xi1 typographyLocal = c96.a;
            v06 brandBase = ((a96) composer.j(typographyLocal)).m;
            IpodSkin theme = this.theme;
            long textSecondary = theme.textSecondary;
            uz1 weight = uz1.r;
            v06 brandStyle = v06.a(brandBase, textSecondary, fd6.r(12), weight, null, null, fd6.r(4), 0, 0L, null, 16777080);
            AnimatableValue controller = this.controller;
            boolean changed = composer.h(controller);
            Object rememberedValue = composer.P();
            xi4 empty = vt0.a;
            // A new callback is built only when composer.h flags the controller or the slot holds
            // the `empty` marker. Otherwise the stored one is reused.
            if (changed || rememberedValue == empty) {
                rememberedValue = new NameScreenCallback(controller, (byte) 1);
                composer.m0(rememberedValue);
            }
            Function0 brandCallback = (Function0) rememberedValue;
            // The first ClickHandler argument is 0 here, 20 on the headline and 40 on the form.
            zz5.b("DYLA", vm6.u(companion, new ClickHandler(0, brandCallback)), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, brandStyle, composer, 6, 0, 131068);
            // Compact layouts use smaller gaps: 10 instead of 32 here, 8 instead of 14 and 22
            // instead of 34 below. For example, a 480 constraint gives the 10 gap.
            sb5.b(composer, eh5.e(companion, isCompact ? 10.0F : 32.0F));
            boolean changed2 = composer.h(controller);
            Object rememberedValue2 = composer.P();
            if (changed2 || rememberedValue2 == empty) {
                rememberedValue2 = new NameScreenCallback(controller, (byte) 2);
                composer.m0(rememberedValue2);
            }
            // Width is capped at 288 and height is 104 when compact, 146 otherwise.
            RendererKt.ActionChip((Function0) rememberedValue2, eh5.e(eh5.c(eh5.n(288.0F), 1.0F), isCompact ? 104.0F : 146.0F), composer, 0);
            sb5.b(composer, eh5.e(companion, isCompact ? 8.0F : 14.0F));
            v06 headlineBase = ((a96) composer.j(typographyLocal)).g;
            long textPrimary = theme.textPrimary;
            long sp2 = fd6.r(25);
            long sp3 = fd6.r(31);
            v06 headlineStyle = v06.a(headlineBase, textPrimary, sp2, weight, null, null, fd6.q(-0.3), 0, sp3, null, 16646008);
            Object rememberedValue3 = composer.P();
            // Built only when the slot is empty. It is not keyed on any field, so it is created
            // once.
            if (rememberedValue3 == empty) {
                rememberedValue3 = new RowReader((byte) 25);
                composer.m0(rememberedValue3);
            }
            yp3 headlineModifier = fb5.a(companion, false, (Function1) rememberedValue3);
            boolean changed3 = composer.h(controller);
            Object rememberedValue4 = composer.P();
            if (changed3 || rememberedValue4 == empty) {
                rememberedValue4 = new NameScreenCallback(controller, (byte) 3);
                composer.m0(rememberedValue4);
            }
            Function0 headlineCallback = (Function0) rememberedValue4;
            zz5.b("Welcome to Dyla.", vm6.u(headlineModifier, new ClickHandler(20, headlineCallback)), 0L, 0L, null, 0L, new kw5(3), 0L, 0, false, 0, 0, headlineStyle, composer, 6, 0, 130044);
            sb5.b(composer, eh5.e(companion, isCompact ? 22.0F : 34.0F));
            yp3 formWidth = eh5.c(eh5.n(360.0F), 1.0F);
            boolean changed4 = composer.h(controller);
            Object rememberedValue5 = composer.P();
            if (changed4 || rememberedValue5 == empty) {
                rememberedValue5 = new NameScreenCallback(controller, (byte) 4);
                composer.m0(rememberedValue5);
            }
            Function0 formCallback = (Function0) rememberedValue5;
            yp3 formModifier = vm6.u(formWidth, new ClickHandler(40, formCallback));
            qq0 measurePolicy2 = oq0.a(wj.c, xi4.y, composer, 0);
            int keyHash2 = Long.hashCode(composer.T);
            md4 localMap2 = composer.l();
            yp3 materialized2 = h8.G(composer, formModifier);
            composer.g0();
            if (composer.S) {
                composer.k(constructor);
            } else {
                composer.p0();
            }
            sb5.H(composer, measurePolicy2, nodeSetter);
            sb5.H(composer, localMap2, nodeSetter2);
            u64.v(keyHash2, composer, nodeSetter3, composer);
            sb5.H(composer, materialized2, nodeSetter4);
            v06 promptStyle = v06.a(((a96) composer.j(typographyLocal)).k, theme.textPrimary, fd6.r(16), uz1.q, null, null, 0L, 0, 0L, null, 16777208);
            zz5.b("What should we call you?", ly.I(companion, 3.0F, 0.0F, 0.0F, 10.0F, 6), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, promptStyle, composer, 54, 0, 131068);
            ut3 nameState = this.nameState;
            String str = (String) nameState.getValue();
            boolean busy = this.busy;
            // The name field is disabled while busy is true.
            boolean enabled = !busy;
            v06 fieldStyle = v06.a(((a96) composer.j(typographyLocal)).k, theme.textPrimary, fd6.r(19), null, null, null, 0L, 0, fd6.r(25), null, 16646140);
            ml5 cursorBrush = new ml5(theme.progress);
            ss2 keyboardOptions = new ss2(2, 1, 7, 112);
            Function0 onNext = this.onNext;
            boolean changed5 = composer.f(onNext);
            Object rememberedValue6 = composer.P();
            // Rebuilt when onNext changes, so the keyboard action holds the current onNext.
            if (changed5 || rememberedValue6 == empty) {
                rememberedValue6 = new SetterLambda(onNext, (byte) 3);
                composer.m0(rememberedValue6);
            }
            Function1 function1 = (Function1) rememberedValue6;
            qs2 keyboardActions = new qs2(function1, null, null, null, 62);
            yp3 fullWidth = eh5.c(companion, 1.0F);
            Object rememberedValue7 = composer.P();
            ut3 focusedState = this.focusedState;
            if (rememberedValue7 == empty) {
                rememberedValue7 = new Callback(focusedState, (byte) 3);
                composer.m0(rememberedValue7);
            }
            yp3 focusModifier = vm6.A(fullWidth, (Function1) rememberedValue7);
            String errorMessage = this.errorMessage;
            boolean changed7 = composer.f(errorMessage);
            Object rememberedValue8 = composer.P();
            if (changed7 || rememberedValue8 == empty) {
                rememberedValue8 = new ValueLambda(errorMessage, (byte) 5);
                composer.m0(rememberedValue8);
            }
            yp3 fieldModifier = fb5.a(focusModifier, false, (Function1) rememberedValue8);
            boolean changed8 = composer.f(nameState);
            Object rememberedValue9 = composer.P();
            if (changed8 || rememberedValue9 == empty) {
                rememberedValue9 = new Callback(nameState, (byte) 4);
                composer.m0(rememberedValue9);
            }
            // The field shows nameState's current value. Edits go through the callback built from
            // nameState above.
            mu.a(str, (Function1) rememberedValue9, fieldModifier, enabled, fieldStyle, keyboardOptions, keyboardActions, true, 0, 0, null, null, null, cursorBrush,
                    h8.J(-592633877, new ContentLambda(theme, focusedState, nameState), composer), composer, 102236160, 196608, 15888);
            // Null, empty and whitespace-only messages all take the no-error branch.
            if (errorMessage != null && !StringsKt.isBlank(errorMessage)) {
                // Each branch pairs its own d0 key with q(false). Keep them paired when editing
                // either branch.
                composer.d0(-1049288390);
                v06 errorStyle = v06.a(((a96) composer.j(typographyLocal)).l, theme.textPrimary, 0L, null, null, null, 0L, 0, fd6.r(18), null, 16646142);
                yp3 errorPadding = ly.I(companion, 3.0F, 9.0F, 0.0F, 0.0F, 12);
                Object rememberedValue10 = composer.P();
                if (rememberedValue10 == empty) {
                    rememberedValue10 = new RowReader((byte) 24);
                    composer.m0(rememberedValue10);
                }
                zz5.b(errorMessage, fb5.a(errorPadding, false, (Function1) rememberedValue10), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, errorStyle, composer, 0, 0, 131068);
                composer.q(false);
            } else {
                composer.d0(-1048993766);
                composer.q(false);
            }
            sb5.b(composer, eh5.e(companion, 16.0F));
            RendererKt.ListenButton(busy, this.showHint, onNext, composer, 0);
            sb5.b(composer, eh5.e(companion, 17.0F));
            v06 noteStyle = v06.a(((a96) composer.j(typographyLocal)).l, theme.textSecondary, fd6.r(12), null, null, null, 0L, 0, fd6.r(18), null, 16646140);
            zz5.b("Your name stays on this device.", eh5.c(companion, 1.0F), 0L, 0L, null, 0L, new kw5(3), 0L, 0, false, 0, 0, noteStyle, composer, 54, 0, 130044);
            // One q(true) for each g0 above: the form column first, then the outer column.
            composer.q(true);
            composer.q(true);
        } else {
            composer.X();
        }
        return Unit.INSTANCE;
    }
}
