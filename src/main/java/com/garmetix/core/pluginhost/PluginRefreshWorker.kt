package com.garmetix.core.pluginhost

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.garmetix.plugin.api.RadioBreakSource

import unnamed.PluginManager

/**
 * Lets every radio-break plugin refresh its caches, one source after another, each under its own
 * timeout.
 */
class PluginRefreshWorker(
    context: Context,
    params: WorkerParameters,
    private val manager: PluginManager,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Sources run one after another, so a stalled source delays the rest by at most its
        // timeout.
        manager.loadAll(RadioBreakSource::class.java).forEach { (name, plugin) ->
            manager.progressRunner.runTracked(
                plugin = name,
                stage = "Refreshing",
                // One minute per source.
                timeoutMillis = 60_000L,
            ) {
                // Processing or pre-fetching only; nothing is played.
                plugin.refresh()
            }
        }
        // Succeeds whatever each source's refresh did.
        return Result.success()
    }
}
