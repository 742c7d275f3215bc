/*
 * Runs a non-manual update check through ChannelGate as WorkManager work, and returns success once
 * the check returns.
 */
package com.garmetix.core.update

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import unnamed.ChannelGate

class UpdateWorker(
    context: Context,
    params: WorkerParameters,
    val updates: ChannelGate,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        updates.checkForUpdate(manual = false)
        return Result.success()
    }
}
