/*
 * Wraps composable content in a full-width Box with a rounded clip of radius 12, a translucent
 * background and spacing of 10 and 8. When text is empty, a half-transparent hint is drawn first,
 * with its wording chosen by promptIndex. The content lambda is then invoked inside the same Box.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class PlaceholderTextLambda implements Function3 {
    public final String text;
    public final int promptIndex;

    public PlaceholderTextLambda(String text, int promptIndex) {
        this.text = text;
        this.promptIndex = promptIndex;
    }

    @Override
    public final Object invoke(Object contentArg, Object composerArg, Object changedArg) {
        Function2 content = (Function2) contentArg;
        Composer composer = (Composer) composerArg;
        int intValue = (Integer) changedArg;
        // When bits 1 and 2 of changedArg are unset, the content's change state is worked out
        // here: 4 if the composer reports content as changed, else 2. For example, 0 with
        // unchanged content gives 2.
        int changed = (intValue & 6) == 0 ? intValue | (composer.changed(content) ? 4 : 2) : intValue;
        // With changed equal to 18, the bits masked by 19 equal 18 and the second argument is
        // false, which lets the composer skip the group and keep its earlier output.
        if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
            Modifier modifier = Log2.applySpacing(BackgroundModifiers.applyBackgroundColor(Animations.clip(SizeModifiers.fillWidth(Modifier3.defaultInstance, 1.0F), Shapes.rounded(12.0F)), AppColors.withAlpha(AppColors.baseColor, 0.22F), Log2.shape), 10.0F, 8.0F);
            MeasurePolicy boxPolicy = LayoutFactory.createBoxPolicy(Arrangement2.TopStart, false);
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionContext currentCompositionContext = composer.currentCompositionContext();
            Modifier materializeModifier = Animations.materializeModifier(composer, modifier);
            composer.startNode();
            // A new LayoutNode is created only while inserting. On recomposition the existing node
            // is reused, and the Updater calls below refresh its properties.
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor);
            } else {
                composer.useNode();
            }
            Updater.set(composer, boxPolicy, Arrangement2.StartAligned);
            Updater.set(composer, currentCompositionContext, Arrangement2.SpaceAround);
            Updater.set(composer, keyHash, Arrangement2.TopAligned);
            Updater.flush(composer);
            Updater.set(composer, materializeModifier, Arrangement2.SpaceBetween);
            if (this.text.length() == 0) {
                // The two branches open groups with different keys so the composer can tell the
                // hint and no-hint states apart. endGroup(false) closes whichever one was opened.
                composer.startReplaceGroup(24350741);
                int index = this.promptIndex;
                // promptIndex 1 gives "Another…", 2 gives "And one more…", and any other value
                // gives the first prompt.
                String str = index != 1 ? index != 2 ? "Something about you…" : "And one more…" : "Another…";
                TextComposable.Text(str, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        TextStyles.copy(((AppTheme) composer.consume(AppThemeLocal.current)).textStyle, AppColors.withAlpha(AppColors.contentColor, 0.5F), Units.sp(14), null, null, null, 0L, 0, 0L, null,
                        16777212), composer, 0, 0, 131070);
            } else {
                composer.startReplaceGroup(755062290);
            }
            composer.endGroup(false);
            // The content receives only bits 1 to 3 of changed, which are its own change flags.
            content.invoke(composer, changed & 14);
            composer.endGroup(true);
        } else {
            composer.skipCurrentGroup();
        }
        return Unit.INSTANCE;
    }
}
