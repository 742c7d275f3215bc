package com.garmetix.core.backup

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AuthToken
import unnamed.BackupPart
import unnamed.BackupStatus
import unnamed.DriveBackupManager
import unnamed.DriveServer

@RunWith(RobolectricTestRunner::class)
class BackupJobTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val drive = DriveServer("tok", "me@example.com")
    private var notes = "first notes"
    private val part = object : BackupPart {
        override val name = "notes"
        override suspend fun write(dir: File) = File(dir, "notes.txt").writeText(notes)
        override suspend fun restore(dir: File): String? { notes = File(dir, "notes.txt").readText(); return "notes" }
    }
    private lateinit var manager: DriveBackupManager

    @Before fun setUp() {
        System.setProperty("dyla.drive.url", drive.baseUrl)
        System.setProperty("dyla.auth.token", "tok")
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        manager = DriveBackupManager(context, setOf(part))
        runBlocking { manager.onSignedIn(AuthToken("tok", null)) }
    }

    @After fun stop() { drive.close(); System.clearProperty("dyla.auth.token") }

    private fun runWorker() = runBlocking {
        TestListenableWorkerBuilder<BackupWorker>(context).setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, p: WorkerParameters) = BackupWorker(c, p, manager)
        }).build().doWork()
    }

    @Test fun scheduledBackupUploadsToDriveAndRestoresFromIt() = runBlocking {
        assertEquals("me@example.com", manager.stateFlow.value.account)
        assertFalse(WorkManager.getInstance(context).getWorkInfosForUniqueWork("dyla-backup").get().isEmpty())
        assertEquals(ListenableWorker.Result.success(), runWorker())
        notes = "second notes"
        assertEquals(ListenableWorker.Result.success(), runWorker())
        val stored = drive.files.values.single()
        assertEquals(listOf("appDataFolder"), stored.parents)
        assertEquals("1", stored.appProperties["format"])
        notes = "lost"
        assertEquals(true, manager.restore())
        assertEquals("second notes", notes)
        assertEquals(BackupStatus.Success("Restored notes"), manager.stateFlow.value.status)
    }

    @Test fun refusedTokenRetriesTheWorkAndANewerBackupIsNotRestored() = runBlocking {
        drive.acceptedToken = "renewed"
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertEquals(BackupStatus.Failed("Drive refused the sign-in (401)"), manager.stateFlow.value.status)
        drive.acceptedToken = "tok"
        manager.onSignedIn(AuthToken("tok", "me@example.com"))
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("manifest.json")); it.write("""{"app":"Dyla","version":2,"createdAt":1,"device":"x","parts":[]}""".toByteArray()) }
        }.toByteArray()
        drive.files["file9"] = DriveServer.StoredFile("file9", "dyla-backup.zip", listOf("appDataFolder"), emptyMap(), zip)
        assertFalse(manager.restore())
        assertEquals(BackupStatus.Failed("This backup was made by a newer Dyla: update Dyla to restore it"), manager.stateFlow.value.status)
    }
}
