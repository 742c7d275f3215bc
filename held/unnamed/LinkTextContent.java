/*
 * Adapts the link-text composable to a two-argument composable lambda. invoke casts the composer,
 * only checks that the changed-flags argument is present, and calls linkText with the captured
 * text, size, skin and line height and with flags derived from 3121.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LinkTextContent implements Function2 {
    public final String text;
    public final float textSize;
    public final IpodSkin skin;
    public final float lineHeight;

    public LinkTextContent(String text, float textSize, IpodSkin skin, float lineHeight, int changed) {
        this.text = text;
        this.textSize = textSize;
        this.skin = skin;
        this.lineHeight = lineHeight;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer2 composer2 = (Composer2) obj;
        ((Integer) obj2).getClass();
        DrawableFactory.linkText(this.text, this.textSize, this.skin, this.lineHeight, composer2, Preconditions2.updateChangedFlags(3121));
        return Unit.INSTANCE;
    }
}
