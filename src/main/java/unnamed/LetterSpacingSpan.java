/*
 * Draw and measure paths apply the identical conversion, so measured and drawn text use the same
 * spacing.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Applies an absolute letter spacing by converting it to ems of the paint's effective text size. */
public final class LetterSpacingSpan extends MetricAffectingSpan {
    public final float spacing;

    public LetterSpacingSpan(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float fontSize = tp.getTextSize();
        float scaleX = tp.getTextScaleX();
        float effectiveFontSize = fontSize * scaleX;
        // A zero effective size returns before dividing and leaves the paint's existing letter
        // spacing in place.
        if (effectiveFontSize == 0f) return;
        // E.g. spacing 3 at text size 20 and scale 1.5 gives 3 / 30 = 0.1 em.
        float letterSpacingEm = spacing / effectiveFontSize;
        tp.setLetterSpacing(letterSpacingEm);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        float fontSize = p.getTextSize();
        float scaleX = p.getTextScaleX();
        float effectiveFontSize = fontSize * scaleX;
        if (effectiveFontSize == 0f) return;
        float letterSpacingEm = spacing / effectiveFontSize;
        p.setLetterSpacing(letterSpacingEm);
    }
}
