/*
 * A brush that paints one packed color. applyTo resets the paint's alpha to 1, scales the color's
 * own alpha by the requested alpha, and clears any shader. equals and hashCode treat the raw long
 * as an unsigned value.
 */
package unnamed;

import kotlin.ULong;

public final class TextFieldColors extends Brush {
    public final long value;

    public TextFieldColors(final long value) {
        super();
        this.value = value;
    }

    @Override
    public final void applyTo(final float alpha, final long size, final PaintHolder paint) {
        paint.setAlpha(1.0f);
        final long value = this.value;
        long color = value;
        // For example, a color with alpha 0.8 drawn at alpha 0.5 ends with alpha 0.4; an alpha of
        // exactly 1 leaves the color untouched.
        if (alpha != 1.0f) {
            color = ColorUtil.withAlpha(value, ColorUtil.alpha(value) * alpha);
        }
        paint.setColor(color);
        if (paint.shader != null) {
            paint.setShader(null);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextFieldColors)) {
            return false;
        }
        final long other = ((TextFieldColors)o).value;
        final int marker = ColorUtil.classMarker;
        return ULong.equals_impl0(this.value, other);
    }

    @Override
    public final int hashCode() {
        final int marker = ColorUtil.classMarker;
        return ULong.hashCode_impl(this.value);
    }

    @Override
    public final String toString() {
        return StringBuilders.concatAll("SolidColor(value=", ColorUtil.toDisplayString(this.value), ")");
    }
}
