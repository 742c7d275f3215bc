/*
 * Turns encoded image bytes into a smaller JPEG at quality 85. It reads the dimensions first,
 * decodes with a power-of-two sample size, then rescales. It returns null whenever the bounds, the
 * decode or the output are unusable, and recycles each bitmap once it is done with it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;

public abstract class ImageCompressor {
    // Downsamples to at most 1024 px, scales to at most 512 px and encodes as JPEG.
    public static byte[] compressToJpeg(final byte[] src) {

        src.getClass();

        var bo = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels.
        bo.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(src, 0, src.length, bo);

        final int w0 = bo.outWidth;
        final int h0 = bo.outHeight;

        if (w0 <= 0 || h0 <= 0) return null;

        // Doubles the sample size until both sides fit 1024; 4000x3000 gives s = 4, decoding about
        // 1000x750.
        int s = 1;

        while (w0 / s > 1024 || h0 / s > 1024) s *= 2;
        final var bo2
                = new BitmapFactory.Options();
        bo2.inSampleSize = s;
        var bmp = BitmapFactory.decodeByteArray
                (src, 0, src.length, bo2);

        if (bmp == null) return null;

        // k never enlarges; for 1000x750 it is 0.512, scaling to 512x384, each side at least 1 px.
        final float k
                = Math.min(1f, 512f / Math.max(bmp.getWidth(), bmp.getHeight()));

        if (k < 0.99f) {
            final var scaled = Bitmap.createScaledBitmap(
                    bmp,
                    RangesKt.coerceAtLeast((int) (bmp.getWidth() * k), 1),
                    RangesKt.coerceAtLeast((int) (bmp.getHeight() * k), 1),
                    true
            );
            // createScaledBitmap can return the same bitmap, which is then kept instead of
            // recycled.
            if (scaled != bmp) bmp.recycle();
            bmp = scaled;
        }
        final var out = new ByteArrayOutputStream(64 * 1024);
        final byte[] result;
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bmp.recycle();
            final var bytes = out.toByteArray();
            // Output shorter than 64 bytes is treated as failure and gives null.
            result = bytes.length < 64 ? null : bytes;
        } catch (Throwable e) {
            CloseableKt.closeFinally(out, e);
            throw e;
        }
        CloseableKt.closeFinally(out, null);
        return result;
    }
}
