/*
 * Runs after this app is replaced. It clears the stored pending update and its notified flag, and
 * deletes downloaded update files. It then posts a notification naming the installed version,
 * using the stored release notes only when that release matches the installed code.
 */
package com.garmetix.core.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager as ComponentManager

import javax.inject.Inject

import unnamed.ChannelGate
import unnamed.DatabaseComponent as AppComponent
import unnamed.ReceiverEntryPoint
import unnamed.Release as LockHolder

/** Fires on MY_PACKAGE_REPLACED, i.e. after this app was updated. */
@AndroidEntryPoint
class UpdatedReceiver : BroadcastReceiver() {

    @Inject
    lateinit var updates: ChannelGate

    override fun onReceive(context: Context, intent: Intent) {
        // Injected from the app's component when Android hands over the broadcast, as Hilt's
        // generated receiver base does.
        updates = (ComponentManager.generatedComponent(context) as ReceiverEntryPoint as AppComponent).updatesProvider.get()
        // Other actions are ignored.
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return

        val version = updates.installed
        val prefs = updates.prefs
        // Notes are kept only if the stored "ready" JSON decodes and its versionCode equals the
        // installed code. A decode error or a mismatch gives null.
        val notes = runCatching {
            val raw = prefs.getString("ready", null)
            raw?.let { ChannelGate.json.decodeFromString(LockHolder.serializer(), it) }
        }.getOrNull()?.takeIf { it.versionCode == version.code }?.notes

        // Both keys are cleared whether or not notes were found.
        prefs.edit().remove("ready").remove("notified_ready").apply()

        // Empty the update download directory.
        updates.updatesDir.listFiles()?.forEach { it.delete() }

        // Missing or blank notes fall back to a generic line. A null intent means the notification
        // carries no tap action.
        updates.postNotification(
            title = "Dyla is updated to ${version.name}",
            text = notes?.takeIf { it.isNotBlank() } ?: "Enjoy what's new.",
            intent = null,
        )
    }
}
