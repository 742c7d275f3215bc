package com.garmetix.analysis

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAnalyzer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AnalysisQueries
import unnamed.AnalysisRepository
import unnamed.AnalysisResult
import unnamed.AnalysisScheduler
import unnamed.DatabaseMigrations
import unnamed.EpisodeDto

@RunWith(RobolectricTestRunner::class)
class AnalysisJobTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.databaseBuilder(context, DylaDatabase::class.java, "dyla.db").addMigrations(*DatabaseMigrations.ALL).build()
    private val repo = AnalysisRepository(context, db.analysisDao(), NativeAnalyzer(), Dispatchers.IO)

    private fun track(id: Long, hash: String) = EpisodeDto(id, hash, "content://media/$id", File(context.filesDir, "$id.wav").path,
        "Song $id", "Artist", "Album", null, 1000, null, null, null, null, 44100, 2, null, "audio/wav", 100, 1, 0, 0, null, null, null, null, 0)

    @Test fun workerAnalysesTheLibraryAndSkipsWhatIsAnalysed() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val scheduler = AnalysisScheduler(context, db.analysisDao())
        assertNull(scheduler.runLibraryAnalysis(userRequested = false))
        db.trackDao().upsertTracks(listOf(track(1, "h1"), track(2, "h2")))
        val id = scheduler.runLibraryAnalysis(userRequested = false)
        assertEquals(id, WorkManager.getInstance(context).getWorkInfosForUniqueWork("dyla-library-analysis-v3").get().single().id.toString())

        val beats = longArrayOf(0, 22050, 44100)
        repo.update(AnalysisQueries.toEntity("h1", 44100, AnalysisResult(120f, 0.9f, 4, 0f, 16, false, 0f, 0f, 0f, 6f,
            FloatArray(0), 0, 44100, 0, 0, -80f, LongArray(0), LongArray(0), beats, 0, 0, 0)))
        assertEquals(setOf("h1"), repo.analysedTrackIds())
        val worker = TestListenableWorkerBuilder<LibraryAnalysisWorker>(context).setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, p: WorkerParameters) = LibraryAnalysisWorker(c, p, db.trackDao(), repo)
        }).build()
        val out = (worker.doWork() as ListenableWorker.Result.Success).outputData
        assertEquals(listOf(2, 2, 1, 0), listOf("done", "total", "skipped", "failed").map { out.getInt(it, -1) })
        assertEquals(out.getInt("analysed", -1), repo.analysedTrackIds().size - 1)
        db.close()
    }
}
