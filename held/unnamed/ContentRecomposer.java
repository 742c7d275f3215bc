/*
 * Captures the arguments of one TrackRenderer.render call so the call can be run again. When
 * invoked with a composer and an int, it calls render with every stored field plus that composer.
 * It passes the stored changed flags with the low bit set, after running them through
 * Preconditions2.updateChangedFlags. It always returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ContentRecomposer implements Function2 {
    public final TrackRenderer renderer;
    public final SliderState sliderState;
    public final ContentPadding contentPadding;
    public final boolean enabled;
    public final ThemeColors colors;
    public final Function2 content;
    public final Function3 scopedContent;
    public final float primarySize;
    public final float secondarySize;
    public final int changed;

    public ContentRecomposer(TrackRenderer trackRenderer, SliderState sliderState, ContentPadding contentPadding, boolean z, ThemeColors themeColors, Function2 function2, Function3 function3, float f, float f2, int i) {
        this.renderer = trackRenderer;
        this.sliderState = sliderState;
        this.contentPadding = contentPadding;
        this.enabled = z;
        this.colors = themeColors;
        this.content = function2;
        this.scopedContent = function3;
        this.primarySize = f;
        this.secondarySize = f2;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is only null-checked through getClass; its value is not used.
        Composer2 composer2 = (Composer2) obj;
        ((Integer) obj2).getClass();
        // For example, a stored changed value of 4 becomes 5 before updateChangedFlags sees it.
        int h0 = Preconditions2.updateChangedFlags(this.changed | 1);
        this.renderer.render(this.sliderState, this.contentPadding, this.enabled, this.colors, this.content, this.scopedContent, this.primarySize, this.secondarySize, composer2, h0);
        return Unit.INSTANCE;
    }
}
