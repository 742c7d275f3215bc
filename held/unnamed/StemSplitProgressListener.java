/*
 * Serves two unrelated roles, and its two Object fields mean different things in each. As a
 * controller task, it sends a serialized media entry to a remote client under the stored session
 * id. As a stem-splitter progress listener, it publishes progress to a manager's session flow.
 * onProgress returns false once the session guard no longer accepts its context, manager and
 * session id.
 */
package unnamed;

import android.os.RemoteException;

import com.garmetix.engine.NativeStemSplitter;

import kotlin.coroutines.CoroutineContext;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class StemSplitProgressListener
implements ControllerTask,
NativeStemSplitter.ProgressListener {
    public final Object context;
    public final long sessionId;
    public final Object owner;

    public StemSplitProgressListener(long l, Object obj, Object obj2) {
        this.owner = obj;
        this.context = obj2;
        this.sessionId = l;
    }

    @Override
    public void dispatch(RemoteController client, int stream) throws RemoteException {
        // In this role, owner is the session binder and context is the media entry to serialize.
        SessionBinder binder = (SessionBinder)this.owner;
        MediaEntry item = (MediaEntry)this.context;
        client.sendUpdate(binder.token, stream, item.serialize(binder.interfaceVersion(), true), this.sessionId);
    }

    @Override
    public boolean onProgress(float progress) {
        StemSplitManager manager = (StemSplitManager)this.owner;
        CoroutineContext coroutineContext = (CoroutineContext)this.context;
        long sessionId = this.sessionId;
        boolean accepted;
        synchronized (manager.lock) {
            // The check runs under the manager's lock. A stale session returns false, and a
            // current session returns true even when nothing is published.
            if (!SessionGuard.isCurrent(coroutineContext, manager, sessionId)) {
                accepted = false;
            } else {
                Object localValue = manager.sessionFlow.getValue();
                Splitting current = localValue instanceof Splitting ? (Splitting)localValue : null;
                // Only finite progress that moves forward is published.
                if (current != null && Float.isFinite(progress) && progress > current.progress) {
                    MutableStateFlow sessionFlow = manager.sessionFlow;
                    // The value is clamped to 0..1, so 1.7 is stored as 1.0. The track name is
                    // kept from the current Splitting state.
                    float clamped = RangesKt.coerceIn(progress, 0.0F, 1.0F);
                    sessionFlow.setValue(new Splitting(current.trackName, clamped));
                }
                accepted = true;
            }
        }
        return accepted;
    }
}
