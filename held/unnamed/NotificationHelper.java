/*
 * Wraps the system notification manager for one context. A notification is either posted directly,
 * or, when its extras ask for the side channel, queued to one process-wide side-channel manager,
 * with any system notification of that id cancelled.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationHelper {
    public final NotificationManager nm;

    public static NotificationHelper from(Context c) {
        return new NotificationHelper(c);
    }

    public NotificationHelper(Context c) {
        this.context = c;
        this.nm = (NotificationManager) c.getSystemService("notification");
    }

    public final boolean notificationsEnabled() {
        return this.nm.areNotificationsEnabled();
    }

    // Notifications that ask for the side channel are handed to it and cancelled here.
    public final void notifyWithSideChannel(int id, Notification n) {
        if (n.extras != null && n.extras.getBoolean("android.support.useSideChannel")) {
            NotifyTask task = new NotifyTask(this.context.getPackageName(), id, n);
            synchronized (sideChannelLock) {
                // Created lazily under the lock, so every helper shares one manager; it gets the
                // application context because the static field outlives this helper.
                if (sideChannelRunner == null) {
                    sideChannelRunner = new SideChannelManager(this.context.getApplicationContext());
                }
                // Sends the task as message 0 to the manager's handler, so delivery runs on that
                // handler's thread.
                sideChannelRunner.handler.obtainMessage(0, task).sendToTarget();
            }
            nm.cancel(null, id);
            return;
        }
        nm.notify(null, id, n);
    }

    public static SideChannelManager sideChannelRunner;
    public static final Object sideChannelLock = new Object();
    public static String lastTag;

    public static final Object lock = new Object();
    public static HashSet enabledPackages = new HashSet();

    public final Context context;
}
