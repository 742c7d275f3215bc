/*
 * Painter sized by a source's width and height. Drawing scales the canvas so the source fills the
 * draw area, then passes the converted canvas to the source's setBitmap.
 */
package unnamed;

public final class ScalePainter extends ImagePainter {

    public final ErrorInfo source;

    public ScalePainter(ErrorInfo errorInfo) {
        this.source = errorInfo;
    }

    @Override
    public final long packedSize() {
        ErrorInfo errorInfo = this.source;
        int width = errorInfo.width();
        // A non-positive dimension is reported as NaN on that axis.
        float widthValue = width > 0 ? width : Float.NaN;
        int height = errorInfo.height();
        float heightValue = height > 0 ? height : Float.NaN;
        // Width in the high 32 bits, height in the low 32 bits.
        long widthBits = Float.floatToRawIntBits(widthValue);
        return Float.floatToRawIntBits(heightValue) & 0xffffffffL | widthBits << 32;
    }

    @Override
    public final void drawScaled(DrawScope2 drawScope2) {
        float f;
        float f2;
        ErrorInfo errorInfo = this.source;
        int width = errorInfo.width();
        // The scale is draw width over source width; for example, 200 over 100 gives 2. A
        // non-positive source dimension keeps scale 1 on that axis.
        if (width > 0) {
            f = Float.intBitsToFloat((int) (drawScope2.size() >> 32)) / width;
        } else {
            f = 1.0f;
        }
        int height = errorInfo.height();
        if (height > 0) {
            f2 = Float.intBitsToFloat((int) (drawScope2.size() & 0xffffffffL)) / height;
        } else {
            f2 = 1.0f;
        }
        BindingHolder drawContext = drawScope2.drawContext();
        long savedSize = drawContext.getSize();
        drawContext.canvas().save();
        try {
            ((LayerRef) drawContext.layer).scale(0L, f, f2);
            errorInfo.setBitmap(BitmapConverter.convert(drawScope2.drawContext().canvas()));
        } finally {
            // Sits in finally so the draw context gets the saved size back even if the conversion
            // throws.
            Strings.restore(drawContext, savedSize);
        }
    }
}
