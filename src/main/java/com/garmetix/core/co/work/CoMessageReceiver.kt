/*
 * Handles actions fired from a Co chat notification: an inline reply is trimmed and sent to the
 * friend named in the intent, and a read action marks that friend's conversation read. The
 * repository is fetched from the receiver's Hilt component on the first broadcast rather than
 * through constructor injection.
 */
package com.garmetix.core.co.work

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.DatabaseComponent as AppComponent
import unnamed.ReceiverEntryPoint as CoMessageReceiverInjector
import unnamed.LinkSessionManager as CoRepository
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager as ComponentManager

/**
 * Receives inline-reply and "read" actions off a Co chat notification.
 *
 * `goAsync()` is used for the inline-reply path so the send can finish on a
 * background dispatcher after onReceive returns.
 */
class CoMessageReceiver : BroadcastReceiver() {

    @Volatile
    private var injected = false
    private val lock = Any()
    lateinit var co: CoRepository

    /**
     * Double-checked locking: the volatile flag lets later broadcasts skip the lock, and the
     * second check inside it stops two concurrent calls from both resolving the repository.
     */
    private fun ensureInjected(context: Context, intent: Intent) {
        if (injected) return
        synchronized(lock) {
            if (injected) return
            co = ((ComponentManager.generatedComponent(context) as CoMessageReceiverInjector) as AppComponent)
                .localStoreProvider.get() as CoRepository
            injected = true
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        ensureInjected(context, intent)
        // Without a friend link neither action can target a conversation, so the broadcast is
        // dropped.
        val friendLink = intent.getStringExtra(EXTRA_FRIEND_LINK) ?: return
        when (intent.action) {
            ACTION_REPLY -> {
                val replyText = RemoteInput.getResultsFromIntent(intent)
                    ?.getCharSequence(REPLY_KEY)
                    ?.toString()
                    ?.trim()
                // A reply that is empty after trimming is not sent.
                if (replyText.isNullOrEmpty()) return

                val pendingResult = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        co.sendText(friendLink, replyText, null)
                    } catch (e: Exception) {
                        // A failed send drops the reply instead of ending the process.
                    } finally {
                        // finish must run on every path, including a failed send, or the broadcast
                        // stays pending.
                        pendingResult.finish()
                    }
                }
            }
            ACTION_READ -> co.markRead(friendLink)
        }
    }

    companion object {
        const val EXTRA_FRIEND_LINK = "com.garmetix.co.FRIEND"
        const val ACTION_REPLY = "com.garmetix.co.REPLY"
        const val ACTION_READ = "com.garmetix.co.READ"
        const val REPLY_KEY = "text"
    }
}
