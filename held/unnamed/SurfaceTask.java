/*
 * Holds a target, a payload, a width and a height, and uses them in two ways. accept hands a
 * surface to a VideoOutput sink. run forwards the payload to a SessionBinder in a shape chosen by
 * mode: with mode 0 the payload is a Surface, otherwise it is a list of items packed into a
 * BundledList.
 */
package unnamed;

import android.os.RemoteException;
import android.view.Surface;

import java.util.List;

public final class SurfaceTask implements SessionTask, ValueConsumer {
    public final byte mode;
    public final Object target;
    public final Object surface;
    public final int width;
    public final int height;

    public SurfaceTask(Object target, Object surface, int width, int height, byte mode) {
        this.mode = mode;
        this.target = target;
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    @Override
    public void accept(Object value) {
        SurfaceState holder = (SurfaceState) this.target;
        Surface surface = (Surface) this.surface;
        VideoOutput sink = (VideoOutput) value;
        ((SurfaceController) holder.e.get()).getClass();
        // A null surface detaches the sink and clears the stored wrapper; otherwise the surface is
        // wrapped with this task's size, kept in holder.p and handed to the sink.
        if (surface == null) {
            sink.F0(null);
            holder.p = null;
            return;
        }
        sink.F0(holder.p = new FakeSurfaceHolder(surface, this.width, this.height));
    }

    @Override
    public void run(SessionBinder writer, int position) throws RemoteException {
        byte mode = this.mode;
        Object surfaceValue = this.surface;
        Object targetValue = this.target;
        switch (mode) {
            case 0:
                {
                    RemoteController source = (RemoteController) targetValue;
                    Surface surface = (Surface) surfaceValue;
                    int height = this.height;
                    writer.j0(source.c, position, surface, this.width, height);
                    return;
                }
            default:
                {
                    RemoteController source = (RemoteController) targetValue;
                    List list = (List) surfaceValue;
                    // Each item is converted with source.A0() and true before it is added to the
                    // built ItemList.
                    ItemListBuilder builder = ItemLists.j();
                    for (int index = 0; index < list.size(); index++) {
                        builder.c(((vh3) list.get(index)).c(source.A0(), true));
                    }
                    ItemList built = builder.f();
                    BundledList response = new BundledList(built);
                    int count = source.A0();
                    ControllerStub channel = source.c;
                    int width = this.width;
                    int height = this.height;
                    // When A0() is at least 2, one G call carries the size and the list together;
                    // below that, P sends the list with the height, then E sends width and height.
                    if (count >= 2) {
                        writer.G(channel, position, width, height, response);
                    } else {
                        writer.P(channel, position, height, response);
                        writer.E(source.c, position, width, height);
                    }
                    return;
                }
        }
    }
}
