/*
 * Holds an image bitmap and a canvas, both null until set, a CanvasDrawScope created with the
 * state, and a frame time and count that start at zero.
 */
package unnamed;

public final class LayoutState {
    public androidx.compose.ui.graphics.ImageBitmap layoutParams;
    public androidx.compose.ui.graphics.Canvas animator;
    public final androidx.compose.ui.graphics.drawscope.CanvasDrawScope holder;
    public long lastFrameTime;
    public int frameCount;

    public LayoutState() {
        this.holder = new androidx.compose.ui.graphics.drawscope.CanvasDrawScope();
        androidx.compose.ui.unit.LayoutDirection direction = androidx.compose.ui.unit.LayoutDirection.Ltr;
        this.lastFrameTime = 0L;
        this.frameCount = 0;
    }
}
