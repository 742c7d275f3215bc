/*
 * Runs one background enrichment pass of kind METADATA through runEnrichment for the track named
 * by the content_hash input.
 */
package com.garmetix.enrichment.work

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import unnamed.Controller
import unnamed.EnrichmentScheduler
import unnamed.runEnrichment

class MetadataEnrichmentWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: Controller,
    private val scheduler: EnrichmentScheduler,
) : CoroutineWorker(context, params) {
    /**
     * A missing content_hash reaches runEnrichment as null; the Result it returns goes back to
     * WorkManager unchanged.
     */
    override suspend fun doWork(): Result = runEnrichment(
        inputData.getString("content_hash"),
        "METADATA",
        repository,
        scheduler,
    )
}
