/*
 * Runnable whose byte id picks the work. Id 0 refreshes session track state and then calls update;
 * any other id only calls owner.update. For id 0 the owner's released flag is checked under its
 * lock, and the rest runs outside that lock.
 */
package unnamed;

import android.os.RemoteException;

import java.util.List;

public final class MediaSessionUpdateTask implements Runnable {
    public final byte $taskId;
    public final MediaSessionOwner owner;

    public MediaSessionUpdateTask(MediaSessionOwner mediaSessionOwner, byte b) {
        this.$taskId = b;
        this.owner = mediaSessionOwner;
    }

    @Override
    public final void run() {
        switch (this.$taskId) {
            case 0:
                MediaSessionOwner mediaSessionOwner = this.owner;
                Object obj = mediaSessionOwner.lock;
                synchronized (obj) {
                    // A released owner gets no dispatch and no update.
                    if (mediaSessionOwner.released) {
                        return;
                    }
                }
                TrackInfo trackInfoSnapshot = mediaSessionOwner.playerState.snapshot();
                // Dispatch happens only when no message of what 1 is pending on the handler and
                // UiUtils.isSameTrack matches the snapshot to the last track. Otherwise the task
                // goes straight to update.
                if (!mediaSessionOwner.handler.hasMessages(1) && UiUtils.isSameTrack(trackInfoSnapshot, mediaSessionOwner.lastTrack.trackInfo)) {
                    BindingHolder bindingHolder = mediaSessionOwner.sessionHost.holder;
                    List<SessionSnapshot> sessions = bindingHolder.sessions();
                    for (int i = 0; i < sessions.size(); i++) {
                        SessionSnapshot caller = sessions.get(i);
                        bindingHolder.prepare();
                        SessionRecord sessionRecord = bindingHolder.records.get(caller);
                        // Each caller's TrackState records whether the binding holder gives it
                        // flags 16 and 17.
                        boolean commands = bindingHolder.hasFlag(caller, 16);
                        boolean result = bindingHolder.hasFlag(caller, 17);
                        mediaSessionOwner.dispatch(caller, new TrackState(trackInfoSnapshot, commands, result, caller));
                    }
                    try {
                        // The call below declares no checked exception; this keeps the catch valid.
                        if (false) {
                            throw (RemoteException) null;
                        }
                        // The legacy session gets the same snapshot after every caller has been
                        // dispatched. A RemoteException is logged rather than rethrown, so update
                        // still runs.
                        mediaSessionOwner.callbackHost.legacySession.updatePlayerInfo(0, trackInfoSnapshot, true, true, 0);
                    } catch (RemoteException e) {
                        Log2.warn("MediaSessionImpl", "Exception in using media1 API", e);
                    }
                }
                mediaSessionOwner.update();
                return;
            default:
                this.owner.update();
                return;
        }
    }
}
