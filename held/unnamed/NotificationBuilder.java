/*
 * Collects notification settings, some directly on a Notification it owns and the rest in fields,
 * and turns them into a platform Notification in build. build wraps this builder in a
 * ConfigurableHolder and lets the style configure that holder. It then builds from the holder's
 * Notification.Builder and lets the style write its extras into the result. setStyle links a style
 * and this builder in both directions, and the text setters cut their input to a fixed length
 * before storing it.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public final class NotificationBuilder {
    /**
     * Receives when, icon, flags and the delete intent directly; the other setters only fill
     * fields of this builder.
     */
    public final Notification notification;
    public final ArrayList actions;
    public final ArrayList invisibleActions;
    public final ArrayList persons;
    public boolean showWhen;
    public boolean groupSummary;
    public NotificationStyle style;
    public Bundle extras;
    public int priority;
    public int number;
    public final ArrayList people;
    public final boolean systemActionsAllowed;
    public final Context context;
    public boolean localOnly;
    public String groupKey;
    public String category;
    public PendingIntent contentIntent;
    public byte foregroundBehavior;
    public byte badgeType;
    public String channelId;
    public IconCompat largeIcon;
    public CharSequence contentTitle;
    public CharSequence contentText;

    public NotificationBuilder(Context context, String channelId) {
        this.actions = new ArrayList();
        this.invisibleActions = new ArrayList();
        this.persons = new ArrayList();
        this.showWhen = true;
        this.groupSummary = false;
        this.priority = 0;
        this.foregroundBehavior = (byte) 0;
        Notification notification = new Notification();
        this.notification = notification;
        this.context = context;
        this.channelId = channelId;
        // The timestamp defaults to the construction time and the audio stream type to -1.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        this.badgeType = (byte) 0;
        this.people = new ArrayList();
        this.systemActionsAllowed = true;
    }

    // Caps the text at 5120 characters.
    public static CharSequence limitLength(CharSequence charSequence) {
        if (charSequence == null) {
            return charSequence;
        }
        // null passes through; a 6000-character text keeps only characters 0 to 5119.
        if (charSequence.length() > 5120) {
            return charSequence.subSequence(0, 5120);
        }
        return charSequence;
    }

    public final void addAction(NotificationAction action) {
        this.actions.add(action);
    }

    public final Notification build() {
        ConfigurableHolder holder = new ConfigurableHolder(this);
        // The holder's secondary is read back as a NotificationBuilder.
        NotificationBuilder notificationBuilder = (NotificationBuilder) holder.secondary;
        NotificationStyle style = notificationBuilder.style;
        if (style != null) {
            // The style configures the holder before the platform builder is built, so its
            // settings reach the Notification.
            style.apply(holder);
        }
        Notification notification = ((Notification.Builder) holder.primary).build();
        if (style != null) {
            // Throws NullPointerException if the builder's style was cleared during apply or
            // build.
            notificationBuilder.style.getClass();
        }
        if (style != null) {
            Bundle bundle = notification.extras;
            if (bundle != null) {
                // Extras are added after build, and only when the built Notification has an extras
                // bundle.
                style.addExtras(bundle);
            }
        }
        return notification;
    }

    public final void setDeleteIntent(PendingIntent pendingIntent) {
        this.notification.deleteIntent = pendingIntent;
    }

    public final void setFlag(int flag, boolean enabled) {
        Notification notification = this.notification;
        if (enabled) {
            // Sets or clears the given bits: with flags 2, setFlag(8, true) gives 10, and a later
            // setFlag(2, false) gives 8.
            notification.flags = flag | notification.flags;
        } else {
            notification.flags = (~flag) & notification.flags;
        }
    }

    public final void deferForegroundBehavior() {
        this.foregroundBehavior = (byte) 2;
    }

    public final void setMediaGroupKey() {
        this.groupKey = "media3_group_key";
    }

    public final void setLargeIcon(Bitmap bitmap) {
        IconCompat iconCompat;
        if (bitmap == null) {
            iconCompat = null;
        } else {
            // Type 1 icon whose b field holds the bitmap; a null bitmap clears the large icon
            // instead.
            iconCompat = new IconCompat(1);
            iconCompat.b = bitmap;
        }
        this.largeIcon = iconCompat;
    }

    public final void setShowWhen(boolean showWhen) {
        this.showWhen = showWhen;
    }

    public final void clearOngoing() {
        setFlag(2, false);
    }

    public final void setOnlyAlertOnce() {
        setFlag(8, true);
    }

    // Links the style back to this builder when it is not yet attached.
    public final void setStyle(NotificationStyle style) {
        // Assigning the same style again does nothing, which also ends the recursion below.
        if (this.style != style) {
            this.style = style;
            if (((NotificationBuilder) style.builder) != this) {
                style.builder = this;
                // The second call finds this.style already equal to style and returns at once, so
                // the recursion is one level deep.
                setStyle(style);
            }
        }
    }

    public final void setContentIntent(PendingIntent pendingIntent) {
        this.contentIntent = pendingIntent;
    }

    public final void setContentText(CharSequence charSequence) {
        // Passes through limitLength, as setContentTitle does.
        this.contentText = limitLength(charSequence);
    }

    public final void setContentTitle(CharSequence charSequence) {
        this.contentTitle = limitLength(charSequence);
    }

    public final void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setSmallIcon(int icon) {
        this.notification.icon = icon;
    }

    public final void setWhen(long when) {
        this.notification.when = when;
    }
}
