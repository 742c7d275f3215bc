package unnamed;

import android.graphics.Bitmap;
import android.text.Layout;

/**
 * One WebVTT cue as WebvttCueBuilder.build() lays it out: its text (or bitmap), alignment, line,
 * position and size, each as media3's Cue describes them (-3.4028235E38F and Integer.MIN_VALUE for
 * unset).
 */
public final class WebvttCue {
    public CharSequence text;
    public Bitmap bitmap;
    public Layout.Alignment alignment;
    public float line = -3.4028235E38F;
    public int lineType = Integer.MIN_VALUE;
    public int lineAnchor = Integer.MIN_VALUE;
    public float position = -3.4028235E38F;
    public int positionAnchor = Integer.MIN_VALUE;
    public float size = -3.4028235E38F;
    public int verticalType = Integer.MIN_VALUE;
}
