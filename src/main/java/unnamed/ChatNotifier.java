/*
 * Posts and withdraws one chat notification per friend. showMessageNotification takes the friend,
 * that friend's unread messages and the user's own display name, then builds a messaging-style
 * notification with a reply box and a mark-as-read button and posts it. An empty message list
 * cancels the friend's notification instead. Posting and cancelling both compute the id as the
 * hash of a fixed prefix plus the friend id, so a friend's later notification replaces or removes
 * the same entry. Failures from the notification manager are caught and dropped.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ChatNotifier {
    // The receiver is named, not linked: it reaches the hub through the DI component, which needs
    // this class built first.
    private static final String RECEIVER = "com.garmetix.core.co.work.CoMessageReceiver";
    private static final String REPLY_KEY = "text";
    /**
     * This context supplies permission checks, the notification and package managers, and every
     * PendingIntent.
     */
    public final Context context;

    public ChatNotifier(Context context) {
        this.context = context;
    }

    /**
     * Computes the id with the same formula as showMessageNotification, so the prefix must stay
     * the same in both places. A null friendId throws NullPointerException before the try, and any
     * throwable from the manager is swallowed.
     */
    public void cancelNotification(String friendId) {
        friendId.getClass();
        try {
            Result.Companion companion = Result.Companion;
            Context context = this.context;
            int notificationId = "co-msg-".concat(friendId).hashCode();
            NotificationManagerCompat.from(context).cancel(null, notificationId);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            ResultKt.createFailure(th);
        }
    }

    public void showMessageNotification(ActionCallbacks actionCallbacks, ArrayList arrayList, String str) {
        actionCallbacks.getClass();
        String str2 = actionCallbacks.getId();
        // An empty list means nothing is unread, so the entry is removed instead of shown empty.
        // This path skips the permission check.
        if (arrayList.isEmpty()) {
            cancelNotification(str2);
        } else if (Build.VERSION.SDK_INT < 33 || this.context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
            String str3 = actionCallbacks.getName();
            // Importance 4 is IMPORTANCE_HIGH. Creating a channel that already exists changes
            // nothing, so it is safe to do on every call.
            NotificationChannel notificationChannel = new NotificationChannel("co_messages", "Messages from friends", 4);
            notificationChannel.setDescription("What a friend says in Co. while you aren't listening together");
            Context context = this.context;
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            int notificationId = ("co-msg-" + str2).hashCode();
            Person sender = new Person.Builder().setName(str3).setKey(str2).build();
            // A blank own name, including an empty one, falls back to a fixed label for the user's
            // side of the chat.
            if (StringsKt.isBlank(str)) {
                str = "You";
            }
            Person sender2 = new Person.Builder().setName(str).setKey(null).build();
            NotificationCompat.MessagingStyle chatStyle = new NotificationCompat.MessagingStyle(sender2);
            // Only the last eight messages go into the style, in list order, while setNumber below
            // still reports the full count. With 20 unread, messages 13 to 20 appear and the
            // number shown is 20.
            Iterator iterator = CollectionsKt.takeLast(arrayList, 8).iterator();
            while (iterator.hasNext()) {
                ChatMessage chatMessage = (ChatMessage) iterator.next();
                chatStyle.addMessage(new NotificationCompat.MessagingStyle.Message(chatMessage.text(), chatMessage.getTimestamp(), sender));
            }
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launch intent for this package, nothing is built or posted, although the
            // channel has already been created.
            if (launchIntentForPackage != null) {
                launchIntentForPackage.putExtra("com.garmetix.co.OPEN", str2);
                launchIntentForPackage.putExtra("com.garmetix.co.OPEN_CHAT", true);
                // 201326592 is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Using the notification id as
                // the request code gives each friend a distinct PendingIntent whose extras are
                // refreshed on each post.
                PendingIntent activity = PendingIntent.getActivity(context, notificationId, launchIntentForPackage, 201326592);
                Intent className = new Intent().setClassName(context, RECEIVER).setAction("com.garmetix.co.REPLY").putExtra("com.garmetix.co.FRIEND", str2);
                className.getClass();
                // From API 31 the reply intent must carry FLAG_MUTABLE so the system can add the
                // typed text. Older releases get only FLAG_UPDATE_CURRENT.
                PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId, className, (Build.VERSION.SDK_INT >= 31 ? 33554432 : 0) | 0x8000000);
                NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send, "Reply", broadcast);
                // The typed reply is stored under REPLY_KEY, and the receiver has to read it with
                // the same key.
                actionBuilder.addRemoteInput(new RemoteInput.Builder(REPLY_KEY).setLabel("Message " + str3).build());
                // Semantic action 1 marks this as a reply, and the false showsUserInterface lets
                // the reply be sent without opening the app.
                actionBuilder.setSemanticAction(1);
                actionBuilder.setAllowGeneratedReplies(false);
                actionBuilder.setShowsUserInterface(false);
                NotificationCompat.Action build = actionBuilder.build();
                Intent className2 = new Intent().setClassName(context, RECEIVER).setAction("com.garmetix.co.READ").putExtra("com.garmetix.co.FRIEND", str2);
                className2.getClass();
                // Uses the id plus one as the request code, kept apart from the reply's. At
                // Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE.
                PendingIntent broadcast2 = PendingIntent.getBroadcast(context, notificationId + 1, className2, 201326592);
                NotificationCompat.Action.Builder actionBuilder2 = new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_view, "Mark as read", broadcast2);
                // Semantic action 2 marks this button as mark-as-read.
                actionBuilder2.setSemanticAction(2);
                actionBuilder2.setAllowGeneratedReplies(false);
                NotificationCompat.Action build2 = actionBuilder2.build();
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "co_messages");
                notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_chat);
                notificationBuilder.setStyle(chatStyle);
                notificationBuilder.setContentTitle(str3);
                // The text and the timestamp come from the newest message. The list is known to be
                // non-empty on this path.
                notificationBuilder.setContentText(((ChatMessage) CollectionsKt.last(arrayList)).text());
                notificationBuilder.setNumber(arrayList.size());
                notificationBuilder.setWhen(((ChatMessage) CollectionsKt.last(arrayList)).getTimestamp());
                notificationBuilder.setShowWhen(true);
                notificationBuilder.setContentIntent(activity);
                notificationBuilder.addAction(build);
                notificationBuilder.addAction(build2);
                // Auto-cancel removes the entry on tap. Only-alert-once keeps later updates under
                // the same id from alerting again. Visibility 1 is VISIBILITY_PUBLIC, so the full
                // content shows on the lock screen.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setCategory("msg");
                notificationBuilder.setVisibility(1);
                notificationBuilder.setGroup("com.garmetix.co.MESSAGES");
                Notification builtNotification = notificationBuilder.build();
                builtNotification.getClass();
                try {
                    Result.Companion companion = Result.Companion;
                    // A failure to post is caught and dropped, so the caller gets no signal.
                    NotificationManagerCompat.from(context).notify(notificationId, builtNotification);
                } catch (Throwable th) {
                    Result.Companion companion2 = Result.Companion;
                    ResultKt.createFailure(th);
                }
            }
        }
    }
}
