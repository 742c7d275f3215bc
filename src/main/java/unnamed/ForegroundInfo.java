/*
 * Immutable value object pairing a notification id and a foreground service type with a
 * Notification, with equality, hashing and a text form over all three fields.
 */
package unnamed;

import android.app.Notification;

public final class ForegroundInfo {

    public final int foregroundServiceType;

    public final int notificationId;

    public final Notification notification;

    public ForegroundInfo(int notificationId, int foregroundServiceType, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ForegroundInfo.class != obj.getClass()) {
            return false;
        }
        ForegroundInfo other = (ForegroundInfo) obj;
        // The two ints are compared first, so a mismatch there skips Notification.equals.
        if (this.notificationId != other.notificationId || this.foregroundServiceType != other.foregroundServiceType) {
            return false;
        }
        return this.notification.equals(other.notification);
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (id*31 + type)*31 plus the notification hash, e.g. id 1 and type
        // 2 give 1023 plus that hash.
        return this.notification.hashCode() + (((this.notificationId * 31) + this.foregroundServiceType) * 31);
    }

    @Override
    public final String toString() {
        return "ForegroundInfo{mNotificationId=" + this.notificationId + ", mForegroundServiceType=" + this.foregroundServiceType + ", mNotification=" + this.notification + "}";
    }
}
