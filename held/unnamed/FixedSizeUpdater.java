/*
 * Applies one requested width and height to a surface in three ways. As an event consumer it sets
 * a fixed size on the owner's holder. When rendering, or when the track changes, it sends sizes to
 * a ChunkSink after resolving each dimension through the owner against the current snapshot.
 */
package unnamed;

import java.util.List;

public final class FixedSizeUpdater implements SessionTrackCallback, ChunkRenderer, EventConsumer {
    public final SurfaceOwner surfaceOwner;
    public final int width;
    public final int height;

    public FixedSizeUpdater(SurfaceOwner surfaceOwner, int i, int i2) {
        this.surfaceOwner = surfaceOwner;
        this.width = i;
        this.height = i2;
    }

    @Override
    public void accept(Object obj) {
        // The argument is cast to ChunkSink, but only the owner's holder is resized on this path.
        ChunkSink renderer = (ChunkSink) obj;
        SurfaceOwner surfaceOwner = this.surfaceOwner;
        ((PlayerFeeder) surfaceOwner.session.get()).getClass();
        FakeSurfaceHolder holder = surfaceOwner.holder;
        // The holder can be null, and then this call applies no size at all.
        if (holder != null) {
            holder.setFixedSize(this.width, this.height);
        }
    }

    @Override
    public void render(ChunkSink renderer, SessionSnapshot playbackData, List list) {
        SurfaceOwner surfaceOwner = this.surfaceOwner;
        // Width and height are resolved separately with the same snapshot and sink, then sent
        // together with the list.
        renderer.sendSize(surfaceOwner.resolveDimension(playbackData, renderer, this.width), surfaceOwner.resolveDimension(playbackData, renderer, this.height), list);
    }

    @Override
    public void onTrackChanged(ChunkSink renderer, SessionSnapshot playbackData) {
        SurfaceOwner surfaceOwner = this.surfaceOwner;
        renderer.setBounds(surfaceOwner.resolveDimension(playbackData, renderer, this.width), surfaceOwner.resolveDimension(playbackData, renderer, this.height));
    }
}
