/*
 * Draws either a text label or an icon in the skin's text color. Non-null text wins, and the icon
 * resource is used only when text is null.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LabelContent implements Function2 {
    public final IpodSkin style;
    public final String text;
    public final float size;
    public final int iconRes;

    public LabelContent(String text, IpodSkin style, float size, int iconRes) {
        this.text = text;
        this.style = style;
        this.size = size;
        this.iconRes = iconRes;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        u32 composer = (u32) obj;
        int i = (Integer) obj2;
        // Emission runs only when composer.U accepts bit 0 and (flags & 3) != 2; otherwise
        // composer.X() is called.
        if (composer.U(i & 1, (i & 3) != 2)) {
            String content2 = this.text;
            IpodSkin iconColor = this.style;
            float iconSizePc = this.size;
            if (content2 != null) {
                composer.d0(449413667);
                // The font size is 72% of size, converted through the localScale value; for size
                // 20 that is 14.4 before conversion.
                long init = ((LayoutNodeRef) composer.j(SettingsKeys.localScale)).toTextSize(iconSizePc * 0.72f);
                TextComposable.text(content2, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0,
                        new v06(iconColor.textColor, init, uz1.r, null, TextUnits.pack(8589934592L, -0.02f), null, 0, 0L, 16777080), composer, 0,
                        24576, 114686);
                composer.q(false);
            } else {
                composer.d0(450124435);
                long iconColorLong = iconColor.textColor;
                // In the icon branch, size is the padding value passed to LayoutModifiers.padding
                // around the icon.
                ContentPadding padding2 = LayoutModifiers.padding(Modifier3.root, iconSizePc);
                ActionDispatcher.icon(this.iconRes, null, padding2, iconColorLong, composer, 48);
                composer.q(false);
            }
        } else {
            composer.X();
        }
        return Unit.INSTANCE;
    }
}
