/*
 * Handler whose behaviour depends on which constructor created it. Kind 0 holds a BaseNode and
 * reacts only to messages whose what is 1. Any other kind holds a BindingHolder and runs the
 * pending action of the SessionSnapshot carried in message.obj.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class HandlerImpl extends Handler {
    public final Object lock;
    public final byte kind;

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0:
                if (message.what == 1) {
                    Subscription playerInstance;
                    BaseNode instance;
                    HandlerImpl dh;
                    // The owner, the node and its handler are read together under the node's
                    // mutex. That mutex is released before the subscription's lock is taken, so
                    // this method never holds both locks at once.
                    synchronized (((BaseNode) this.lock).mutex) {
                        playerInstance = (Subscription) ((BaseNode) this.lock).ownerRef.get();
                        instance = (BaseNode) this.lock;
                        dh = instance.handler;
                    }
                    if (playerInstance != null) {
                        BaseNode current;
                        synchronized (playerInstance.lock) {
                            current = playerInstance.node;
                        }
                        // This proceeds only when this node is still the subscription's current
                        // node and has a handler; otherwise the message is dropped.
                        if (instance == current && dh != null) {
                            RemoteUserKey data = (RemoteUserKey) message.obj;
                        }
                    }
                }
                return;
            default: {
                SessionSnapshot snapshot = (SessionSnapshot) message.obj;
                BindingHolder holder = (BindingHolder) this.lock;
                // The action runs and the snapshot is finished only while the holder still lists
                // that snapshot as pending, so a message for a snapshot that is not pending does
                // nothing.
                if (holder.hasPending(snapshot)) {
                    PendingAction action = snapshot.action;
                    action.execute();
                    holder.finish(snapshot);
                }
                return;
            }
        }
    }

    public HandlerImpl(BaseNode node, Looper looper) {
        super(looper);
        this.kind = 0;
        this.lock = node;
    }

    public HandlerImpl(Looper looper, BindingHolder holder) {
        super(looper);
        this.kind = 1;
        this.lock = holder;
    }
}
