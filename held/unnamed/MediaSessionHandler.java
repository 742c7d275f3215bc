/*
 * Batches player-info updates on the handler's looper. scheduleUpdate ANDs the two skip flags with
 * the caller's values and sends message 1 only if none is already queued, so several calls before
 * handling produce one dispatch. handleMessage refreshes the session config with the current
 * timeline and index, and runs it through the coordinator's adjust and mask steps. It then sends
 * the result to each connected controller with a sequence number and the commands it may use, and
 * records what that controller now holds. Both flags go back to true after each dispatch.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.List;

public final class MediaSessionHandler extends Handler {
    public final MediaSessionOwner session;
    /**
     * Both flags start true; one call with false clears that flag for the whole batch until the
     * next handled message.
     */
    public boolean canSkipPosition = true;
    public boolean canSkipMetadata = true;

    public MediaSessionHandler(MediaSessionOwner mediaSessionOwner, Looper looper) {
        super(looper);
        this.session = mediaSessionOwner;
    }

    public final void scheduleUpdate(boolean z, boolean z2) {
        boolean z3 = true;
        this.canSkipPosition = z && this.canSkipPosition;
        if (!z2 || !this.canSkipMetadata) {
            z3 = false;
        }
        this.canSkipMetadata = z3;
        // For example, scheduleUpdate(true, false) followed by scheduleUpdate(true, true) before
        // handling leaves position true and metadata false, with one message queued.
        if (hasMessages(1)) {
            return;
        }
        sendEmptyMessage(1);
    }

    @Override
    public final void handleMessage(Message message) {
        MediaSessionOwner mediaSessionOwner = this.session;
        Coordinator coordinator = mediaSessionOwner.coordinator;
        // Only message 1 is handled; any other value is reported and ignored.
        if (message.what != 1) {
            Logger2.reportInvalid(message.what, "Invalid message what=");
            return;
        }
        Config2 config2 = mediaSessionOwner.config;
        mediaSessionOwner.checkThread();
        Timeline currentTimeline = mediaSessionOwner.timeline.getCurrentTimeline();
        mediaSessionOwner.checkThread();
        // The config is rebuilt with the current timeline and index before masking, so every
        // controller gets the same fresh state.
        Config2 updatedConfig = config2.withTimeline(currentTimeline, mediaSessionOwner.timeline.currentIndex(), mediaSessionOwner.config.changeReason);
        mediaSessionOwner.config = updatedConfig;
        boolean z3 = this.canSkipPosition;
        boolean z4 = this.canSkipMetadata;
        Config2 adjustedConfig = coordinator.adjustInfo(updatedConfig);
        BindingHolder bindingHolder = coordinator.controllers;
        Config2 maskedConfig = coordinator.maskInfo(adjustedConfig);
        Position position = maskedConfig.position;
        Timeline timeline = maskedConfig.timeline;
        // Per-controller records are looked up by snapshot in the binding holder's map, and both
        // their reads and writes happen in this loop.
        List<SessionSnapshot> controllers = bindingHolder.getControllers();
        SimpleArrayMap simpleArrayMap = (RecordMap) bindingHolder.dependency;
        for (int i2 = 0; i2 < controllers.size(); i2++) {
            SessionSnapshot sessionSnapshot = controllers.get(i2);
            try {
                if (!bindingHolder.isConnected(sessionSnapshot)) {
                    continue;
                }
                bindingHolder.verifyThread();
                // A connected controller with no record makes getClass throw a
                // NullPointerException, which neither catch below handles.
                SessionRecord sessionRecord = (SessionRecord) simpleArrayMap.get(sessionSnapshot);
                sessionRecord.getClass();
                Timeline timeline2 = sessionRecord.timelineState;
                bindingHolder.verifyThread();
                SessionRecord sessionRecord2 = (SessionRecord) simpleArrayMap.get(sessionSnapshot);
                sessionRecord2.getClass();
                Position position2 = sessionRecord2.positionState;
                // z5 is true only when canSkipPosition was kept and the masked timeline equals the
                // controller's last recorded one; z6 pairs canSkipMetadata with equality of
                // positions.
                boolean z5 = z3 && timeline.equals(timeline2);
                boolean z6 = z4 && position.equals(position2);
                int i;
                PlaybackResult playbackResult = bindingHolder.resultFor(sessionSnapshot);
                if (playbackResult != null) {
                    i = playbackResult.nextSequence();
                } else {
                    // without a result the update only goes on for system controllers
                    if (!mediaSessionOwner.isSystemController(sessionSnapshot)) {
                        // continue skips only this controller; later ones still get the update.
                        continue;
                    }
                    // A system controller with no playback result is sent sequence 0.
                    i = 0;
                }
                bindingHolder.verifyThread();
                SessionRecord sessionRecord3 = (SessionRecord) simpleArrayMap.get(sessionSnapshot);
                bindingHolder.verifyThread();
                SessionRecord sessionRecord4 = (SessionRecord) simpleArrayMap.get(sessionSnapshot);
                bindingHolder.verifyThread();
                SessionRecord sessionRecord5 = (SessionRecord) simpleArrayMap.get(sessionSnapshot);
                // A missing record passes null as the controller's commands to intersect.
                CommandSet commandSet = sessionRecord5 != null ? sessionRecord5.commands : null;
                mediaSessionOwner.checkThread();
                CommandSet availableCommands = CommandSetUtils.intersect(commandSet, mediaSessionOwner.timeline.getAvailableCommands());
                ControllerCallback callback = sessionSnapshot.callback;
                callback.onPlayerInfoChanged(i, maskedConfig, availableCommands, z5, z6);
                // The record keeps the old value when that part was skipped and the new one
                // otherwise, so the next comparison is against what the controller last received.
                Timeline timeline3 = z5 ? timeline2 : timeline;
                Position position3 = z6 ? position2 : position;
                bindingHolder.verifyThread();
                SessionRecord sessionRecord6 = (SessionRecord) simpleArrayMap.get(sessionSnapshot);
                if (sessionRecord6 != null) {
                    sessionRecord6.timelineState = timeline3;
                    sessionRecord6.positionState = position3;
                }
            } catch (DeadObjectException unused) {
                coordinator.controllers.removeController(sessionSnapshot);
            } catch (RemoteException e) {
                Log2.warn("MediaSessionImpl", "Exception in " + sessionSnapshot, e);
            }
        }
        // Resetting here means the next batch starts allowing both skips until some caller clears
        // them.
        this.canSkipPosition = true;
        this.canSkipMetadata = true;
    }
}
