package unnamed;

public final class LayoutState {
    public LayoutSpec layoutParams;
    public AndroidCanvasPainter animator;
    public final StateHolder holder;
    public long lastFrameTime;
    public int frameCount;

    /**
     * Starts with zero frames and a new holder; layoutParams and animator stay null until
     * assigned.
     */
    public LayoutState() {
        this.holder = new StateHolder();
        gu2 direction = gu2.Ltr;
        this.lastFrameTime = 0L;
        this.frameCount = 0;
    }
}
