/*
 * Turns a PackageInstaller session status broadcast into a change of the update status held by
 * ChannelGate. It captures the ready value from the current InstallingState before changing
 * anything. That value lets a pending or aborted install fall back to ReadyStatus, and it is also
 * carried into ErrorStatus.
 */
package com.garmetix.core.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager as ComponentManager

import javax.inject.Inject

import unnamed.ChannelGate
import unnamed.DatabaseComponent as AppComponent
import unnamed.ReceiverEntryPoint
import unnamed.UpdateFailed as ErrorStatus
import unnamed.UpdateIdle as IdleStatus
import unnamed.InstallingState
import unnamed.UpdateReady as ReadyStatus

/**
 * Receives the PackageInstaller session status.
 *  - PENDING_USER_ACTION: with active sessions and a non-quiet install, the confirm screen is
 *    launched directly; otherwise, or if launching fails, the install is deferred.
 *  - Other states: success clears the status, an abort goes back to ready, failures record an error.
 */
@AndroidEntryPoint
class UpdateInstallReceiver : BroadcastReceiver() {

    /**
     * Assigned at the top of onReceive, before any use.
     */
    @Inject
    lateinit var updates: ChannelGate

    override fun onReceive(context: Context, intent: Intent) {
        // Injected from the app's component when Android hands over the broadcast, as Hilt's
        // generated receiver base does.
        updates = (ComponentManager.generatedComponent(context) as ReceiverEntryPoint as AppComponent).updatesProvider.get()
        // A broadcast without a status is treated as a failure and lands in the else branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        val statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        // When the extra is absent, the version is empty.
        val version = intent.getStringExtra("com.garmetix.update.VERSION") ?: ""
        val quiet = intent.getBooleanExtra("com.garmetix.update.QUIET", false)
        // This is null unless the current status is InstallingState, and then the pending and
        // aborted branches leave the status unchanged.
        val ready = (updates.state.value.status as? InstallingState)?.state
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Without a confirm intent, nothing is launched or notified, and the status is
                // left as it is.
                if (confirm == null) return
                if (updates.activeActivities > 0 && !quiet) {
                    // The new-task flag is required when this context is not an Activity. A failed
                    // launch falls back to the ready notification.
                    val launched = runCatching { updates.context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    if (launched.isFailure) updates.notifyReady(version, confirm)
                } else {
                    updates.notifyReady(version, confirm)
                }
                // Whether the confirm screen opened or a notification was posted, the status
                // returns to ready.
                if (ready != null) updates.setStatus(ReadyStatus(ready))
            }
            PackageInstaller.STATUS_SUCCESS -> {
                updates.setStatus(IdleStatus)
            }
            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                if (ready != null) updates.setStatus(ReadyStatus(ready))
            }
            else -> {
                // Known failure codes get fixed text. Other codes use the installer's message,
                // with a blank message treated as absent.
                val errorMessage = when (status) {
                    PackageInstaller.STATUS_FAILURE_BLOCKED -> "Android blocked the update"
                    PackageInstaller.STATUS_FAILURE_CONFLICT -> "Another copy of Dyla is in the way (a different signing key?)"
                    PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> "This update doesn't run on this phone"
                    PackageInstaller.STATUS_FAILURE_STORAGE -> "Not enough storage to install the update"
                    else -> statusMessage?.ifBlank { null } ?: "The update couldn't be installed"
                }
                updates.setStatus(ErrorStatus(errorMessage, ready))
            }
        }
    }
}
