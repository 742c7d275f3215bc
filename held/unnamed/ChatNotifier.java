package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.garmetix.core.co.work.CoMessageReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ChatNotifier implements RendererFactory {
    public final Context context;

    public ChatNotifier(Context context) {
        this.context = context;
    }

    /**
     * Failures are caught into a Result that is then dropped, so cancelling never throws to the
     * caller.
     */
    public void cancelNotification(String friendId) {
        friendId.getClass();
        try {
            Result.Companion companion = Result.Companion;
            Context context = this.context;
            NotificationHelper notificationHelper = new NotificationHelper(context);
            // This ID must match the one built in showMessageNotification. Two friends whose
            // strings hash equally would share one notification.
            int notificationId = "co-msg-".concat(friendId).hashCode();
            NotificationManager notificationManager = notificationHelper.notificationManager;
            notificationManager.cancel(null, notificationId);
            Result.constructor_impl(Unit.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            Result.constructor_impl(ResultKt.createFailure(th));
        }
    }

    public void showMessageNotification(ActionCallbacks actionCallbacks, ArrayList arrayList, String str) {
        actionCallbacks.getClass();
        String str2 = actionCallbacks.id;
        // An empty message list cancels the friend's notification instead of posting an empty one.
        if (arrayList.isEmpty()) {
            cancelNotification(str2);
        } else if (Build.VERSION.SDK_INT < 33 || this.context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
            String str3 = actionCallbacks.name;
            NotificationChannel notificationChannel = new NotificationChannel("co_messages", "Messages from friends", 4);
            notificationChannel.setDescription("What a friend says in Co. while you aren't listening together");
            Context context = this.context;
            // The channel is created on every call. Re-creating an existing channel ID does not
            // add a second channel.
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            int notificationId = ("co-msg-" + str2).hashCode();
            Sender sender = new Sender();
            sender.name = str3;
            sender.key = str2;
            // A blank own name falls back to "You" for the local sender.
            if (StringsKt.isBlank(str)) {
                str = "You";
            }
            Sender sender2 = new Sender();
            sender2.name = str;
            sender2.key = null;
            ChatStyle chatStyle = new ChatStyle(sender2);
            // Only the last 8 messages are shown, so the style's 25-message cap is never reached
            // here. For example, with 12 unread messages, 8 are shown while the count below is
            // still 12.
            Iterator iterator = CollectionsKt.takeLast(arrayList, 8).iterator();
            while (iterator.hasNext()) {
                ChatMessage chatMessage = (ChatMessage) iterator.next();
                MessagingMessage messagingMessage = new MessagingMessage(chatMessage.text(), chatMessage.timestamp, sender);
                ArrayList arrayList2 = chatStyle.messages;
                arrayList2.add(messagingMessage);
                if (arrayList2.size() > 25) {
                    arrayList2.remove(0);
                }
            }
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launch intent nothing is posted, and any earlier notification stays.
            if (launchIntentForPackage != null) {
                launchIntentForPackage.putExtra("com.garmetix.co.OPEN", str2);
                launchIntentForPackage.putExtra("com.garmetix.co.OPEN_CHAT", true);
                PendingIntent activity = PendingIntent.getActivity(context, notificationId, launchIntentForPackage, 201326592);
                Intent className = new Intent(context, CoMessageReceiver.class).setAction("com.garmetix.co.REPLY").putExtra("com.garmetix.co.FRIEND", str2);
                className.getClass();
                PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId, className, (Build.VERSION.SDK_INT >= 31 ? 33554432 : 0) | 0x8000000);
                ActionBuilder actionBuilder = new ActionBuilder(android.R.drawable.ic_menu_send, broadcast, "Reply");
                HashSet hashSet = new HashSet();
                Bundle bundle = new Bundle();
                ReplyInput replyInput = new ReplyInput(TextUtil.concat("Message ", str3), bundle, hashSet);
                ArrayList arrayList3 = actionBuilder.remoteInputs;
                if (arrayList3 == null) {
                    arrayList3 = new ArrayList();
                    actionBuilder.remoteInputs = arrayList3;
                }
                arrayList3.add(replyInput);
                actionBuilder.semanticAction = 1;
                actionBuilder.allowGeneratedReplies = false;
                actionBuilder.showsUserInterface = true;
                NotificationAction build = actionBuilder.build();
                Intent className2 = new Intent(context, CoMessageReceiver.class).setAction("com.garmetix.co.READ").putExtra("com.garmetix.co.FRIEND", str2);
                className2.getClass();
                // Using notificationId + 1 keeps this request code apart from the reply intent's.
                PendingIntent broadcast2 = PendingIntent.getBroadcast(context, notificationId + 1, className2, 201326592);
                ActionBuilder actionBuilder2 = new ActionBuilder(android.R.drawable.ic_menu_view, broadcast2, "Mark as read");
                actionBuilder2.semanticAction = 2;
                actionBuilder2.allowGeneratedReplies = false;
                NotificationAction build2 = actionBuilder2.build();
                NotificationBuilder notificationBuilder = new NotificationBuilder(context, "co_messages");
                Notification notification = notificationBuilder.notification;
                notification.icon = android.R.drawable.stat_notify_chat;
                notificationBuilder.setStyle(chatStyle);
                notificationBuilder.contentTitle = NotificationBuilder.limitText(str3);
                // The text and the time both come from the newest message, which is the last in
                // the list, not from the last shown one.
                notificationBuilder.contentText = NotificationBuilder.limitText(((ChatMessage) CollectionsKt.last(arrayList)).text());
                // This counts the whole list, not just the 8 shown messages.
                notificationBuilder.number = arrayList.size();
                notification.when = ((ChatMessage) CollectionsKt.last(arrayList)).timestamp;
                notificationBuilder.showWhen = true;
                notificationBuilder.contentIntent = activity;
                notificationBuilder.addAction(build);
                notificationBuilder.addAction(build2);
                notificationBuilder.setFlag(16, true);
                notificationBuilder.setFlag(8, true);
                notificationBuilder.category = "msg";
                notificationBuilder.visibilityState = 1;
                notificationBuilder.groupKey = "com.garmetix.co.MESSAGES";
                Notification builtNotification = notificationBuilder.build();
                builtNotification.getClass();
                try {
                    Result.Companion companion = Result.Companion;
                    // The ID matches the one used for cancelling, so a newer message replaces the
                    // earlier notification for that friend. Posting failures are swallowed.
                    new NotificationHelper(context).notifyWithSideChannel(notificationId, builtNotification);
                    Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable th) {
                    Result.Companion companion2 = Result.Companion;
                    Result.constructor_impl(ResultKt.createFailure(th));
                }
            }
        }
    }

    @Override
    public CodecAdapter createAdapter(PlayerController playerController) throws IOException {
        boolean z = true;
        // The asynchronous adapter is used on API 31 and above. Below that it is used only on
        // devices reporting the TV-screen feature; a null context gives the default adapter.
        if (Build.VERSION.SDK_INT >= 31) {
            z = false;
        } else {
            Context context = this.context;
            if (context != null && context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
                z = false;
            }
        }
        if (z) {
            return new MediaCodecSupport(0).createAdapter(playerController);
        }
        TrackFormat format = (TrackFormat) playerController.downloadsDir;
        int trackType = MimeTypeUtil.getTrackType(format.sampleMimeType);
        String trackTypeName = Tags.trackTypeName(trackType);
        DebugLog.debug("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type ".concat(trackTypeName));
        AsyncAdapterFactory asyncAdapterFactory = new AsyncAdapterFactory(new ThreadConfig((byte) 0, trackType), new ThreadConfig((byte) 1, trackType));
        asyncAdapterFactory.asyncEnabled = true;
        return asyncAdapterFactory.createAdapter(playerController);
    }
}
