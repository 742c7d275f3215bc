/*
 * Polls the Co repository in the background and turns new knocks and newly accepted invites into
 * local notifications that open the app on that friend. doWork skips the poll when there are no
 * friends and no active pairings, asks WorkManager to retry when the sync throws, and keeps
 * retrying while any friend still has pending store entries. showNotification checks the
 * permission, ensures the channel, builds a launch PendingIntent keyed by the notification id, and
 * posts it.
 */
package com.garmetix.core.co.work

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import unnamed.LinkSessionManager as CoRepository

/**
 * Polls [CoRepository] and posts a local notification for each incoming knock and each
 * accepted invite. Retries when the poll fails or while a friend still has pending entries.
 */
@HiltWorker
class CoKnockWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val coRepository: CoRepository,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // With no friends and no active pairing there is nothing to poll, so the run ends as a
        // success without calling sync.
        val hasActivity = coRepository.friends.value.isNotEmpty() || coRepository.pairing.countActive() != 0
        if (!hasActivity) return Result.success()

        // Any throw from sync, not only IOException, becomes a retry, so WorkManager repeats the
        // run later under its backoff.
        val poll = try {
            coRepository.sync()
        } catch (e: Throwable) {
            return Result.retry()
        }

        // A knock uses the friend id's hash as its notification id, so a second knock from the
        // same friend replaces the earlier notification instead of stacking.
        for (knock in poll.newKnocks) {
            showNotification(
                title = "${knock.friend.name} wants to listen together",
                body = "Tap to join in Co.",
                notificationId = knock.friend.id.hashCode(),
                link = knock.friend.id,
            )
        }
        // The +1 offset keeps an accepted-invite notification from replacing a knock for the same
        // friend: a hash of 41 gives 41 for the knock and 42 here.
        for (friend in poll.newFriends) {
            showNotification(
                title = "${friend.name} accepted your invite",
                body = "You can listen together in Co. now.",
                notificationId = friend.id.hashCode() + 1,
                link = friend.id,
            )
        }

        // Retry while any friend still has pending entries; otherwise the run is done.
        return if (coRepository.friends.value.any { coRepository.store.pendingFor(it.id).isNotEmpty() }) {
            Result.retry()
        } else {
            Result.success()
        }
    }

    private fun showNotification(title: String, body: String, notificationId: Int, link: String) {
        val ctx = applicationContext
        // On Android 13 and later the post is skipped silently when the notification permission is
        // not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val channelId = "co_knocks"
        ctx.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(NotificationChannel(channelId, "Listening together", NotificationManager.IMPORTANCE_HIGH))

        val openIntent =
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.apply {
                putExtra("com.garmetix.co.OPEN", link)
            } ?: return
        // The notification id doubles as the request code because PendingIntent matching ignores
        // extras; without it, all friends would share one PendingIntent, and FLAG_UPDATE_CURRENT
        // would overwrite its link extra.
        val contentIntent = PendingIntent.getActivity(
            ctx, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(ctx, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_headset)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .build()
        try {
            NotificationManagerCompat.from(ctx).notify(notificationId, notification)
        } catch (e: Throwable) {
            // Posting is best-effort; failures are ignored.
        }
    }
}
