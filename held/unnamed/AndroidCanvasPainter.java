/*
 * Adapts the Canvas2 drawing calls onto the android.graphics.Canvas read from CanvasHolder.canvas
 * when the painter is built, and each method forwards to the matching Canvas call on that field.
 * Points and sizes arrive packed in a long, with x or width in the high 32 bits and y or height in
 * the low 32 bits. Points hold float bits, while image rectangles hold plain ints. Two Rect fields
 * are created on first use and reused by every drawImageRect call. Each save or saveLayer needs a
 * later restore, as the underlying Canvas requires.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;

import kotlin.Unit;

public final class AndroidCanvasPainter implements Canvas2 {
    public Canvas canvas;
    /**
     * Scratch rectangles for drawImageRect, so repeated image draws do not allocate. Both stay
     * null until its first call.
     */
    public Rect dstRect;
    public Rect srcRect;
    
    public AndroidCanvasPainter() {
        this.canvas = CanvasHolder.canvas;
    }

    @Override
    public final void clipPath(PathHolder path) {
        Canvas canvas = this.canvas;
        // The parameter is already typed PathHolder, so this check fails only for a null path,
        // which is logged instead of clipped.
        if (path instanceof PathHolder) {
            // The op depends only on MiscUtils.isZero(1). DIFFERENCE removes the path area from
            // the clip, while INTERSECT keeps only the area inside it.
            if (MiscUtils.isZero(1)) {
                canvas.clipPath(((PathHolder) path).path, Region.Op.DIFFERENCE);
            } else {
                canvas.clipPath(((PathHolder) path).path, Region.Op.INTERSECT);
            }
        } else {
            Logger2.logError("Unable to obtain android.graphics.Path");
        }
    }

    @Override
    public final void clipRect(float left, float top, float right, float bottom, int clipOp) {
        Canvas canvas = this.canvas;
        // When MiscUtils.isZero(clipOp) holds, the rectangle is cut out of the clip; any other
        // clipOp intersects the clip with it.
        boolean difference = MiscUtils.isZero(clipOp);
        Region.Op op;
        if (difference) {
            op = Region.Op.DIFFERENCE;
        } else {
            op = Region.Op.INTERSECT;
        }

        canvas.clipRect(left, top, right, bottom, op);
    }

    @Override
    public final void concatTransform(float[] values) {
        // An identity transform is skipped, saving a Matrix allocation and a no-op concat. Other
        // values are copied into a new Matrix by BorderModifiers.fillMatrix.
        if (!Preconditions2.isIdentity(values)) {
            Matrix matrix = new Matrix();
            BorderModifiers.fillMatrix(matrix, values);
            this.canvas.concat(matrix);
        }
    }

    @Override
    public final void disableZ() {
        this.canvas.disableZ();
    }

    @Override
    public final void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, PaintSpec paint) {
        this.canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, false, paint.paint);
    }

    @Override
    public final void drawCircle(float radius, long center, PaintSpec paint) {
        // The center is unpacked from the float bits of x (high 32 bits) and y (low 32 bits).
        this.canvas.drawCircle(Float.intBitsToFloat((int) (center >> 32)), Float.intBitsToFloat((int) (center & 4294967295L)), radius, paint.paint);
    }

    @Override
    public final void drawImage(LayoutSpec image, PaintSpec paint) {
        // Float.intBitsToFloat(0) is 0.0f, so the bitmap is drawn at the origin without scaling.
        this.canvas.drawBitmap(Animations.toBitmap(image), Float.intBitsToFloat(0), Float.intBitsToFloat(0), paint.paint);
    }

    @Override
    public final void drawImageRect(LayoutSpec image, long srcOffset, long srcSize, long dstSize, PaintSpec paint) {
        // Both rectangles are created together, so dstRect is non-null whenever srcRect is.
        if (this.srcRect == null) {
            this.srcRect = new Rect();
            this.dstRect = new Rect();
        }

        Canvas canvas = this.canvas;
        Bitmap nativeImage = Animations.toBitmap(image);
        Rect src = this.srcRect;

        // The source rectangle is offset plus size. For example, offset (10, 20) and size (30, 40)
        // give left 10, top 20, right 40 and bottom 60.
        src.left = (int) (srcOffset >> 32);
        src.top = (int) (srcOffset & 4294967295L);
        src.right = src.left + (int) (srcSize >> 32);
        src.bottom = src.top + (int) (srcSize & 4294967295L);

        Unit unit = Unit.INSTANCE;
        Rect dst = this.dstRect;
        // The destination always starts at the origin, so the source region is scaled to fill
        // dstSize there. Drawing it elsewhere needs a prior translate.
        dst.left = 0;
        dst.top = 0;
        dst.right = (int) (dstSize >> 32);
        dst.bottom = (int) (dstSize & 4294967295L);

        canvas.drawBitmap(nativeImage, src, dst, paint.paint);
    }

    @Override
    public final void drawLine(long start, long end, PaintSpec paint) {
        this.canvas.drawLine(Float.intBitsToFloat((int) (start >> 32)), Float.intBitsToFloat((int) (start & 4294967295L)), Float.intBitsToFloat((int) (end >> 32)), Float.intBitsToFloat((int) (end & 4294967295L)), paint.paint);
    }

    @Override
    public final void drawOval(float left, float top, float right, float bottom, PaintSpec paint) {
        this.canvas.drawOval(left, top, right, bottom, paint.paint);
    }

    @Override
    public final void drawPath(PathHolder path, PaintSpec paint) {
        Canvas canvas = this.canvas;
        // As in clipPath, only a null path reaches the log. The paint goes through
        // ActionDispatcher.toAndroidPaint here rather than being read from paint.paint.
        if (path instanceof PathHolder) {
            canvas.drawPath(((PathHolder) path).path, ActionDispatcher.toAndroidPaint(paint));
        } else {
            Logger2.logError("Unable to obtain android.graphics.Path");
        }
    }

    @Override
    public final void drawRect(float left, float top, float right, float bottom, PaintSpec paint) {
        this.canvas.drawRect(left, top, right, bottom, ActionDispatcher.toAndroidPaint(paint));
    }

    @Override
    public final void drawRoundRect(float left, float top, float right, float bottom, float radiusX, float radiusY, PaintSpec paint) {
        this.canvas.drawRoundRect(left, top, right, bottom, radiusX, radiusY, paint.paint);
    }

    @Override
    public final void enableZ() {
        this.canvas.enableZ();
    }

    @Override
    public final void restore() {
        this.canvas.restore();
    }

    @Override
    public final void rotate(float degrees) {
        this.canvas.rotate(degrees);
    }

    @Override
    public final void save() {
        this.canvas.save();
    }

    @Override
    public final void saveLayer(CachedValue bounds, PaintSpec paint) {
        this.canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, paint.paint, 31);
    }

    @Override
    public final void scale(float scaleX, float scaleY) {
        this.canvas.scale(scaleX, scaleY);
    }

    @Override
    public final void translate(float dx, float dy) {
        this.canvas.translate(dx, dy);
    }
}
