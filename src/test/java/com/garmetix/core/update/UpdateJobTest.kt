package com.garmetix.core.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import com.garmetix.app.DylaApplication
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ChannelGate
import unnamed.UpdateFailed
import unnamed.UpdateIdle
import unnamed.UpdateReady
import unnamed.Release
import unnamed.UpdateAvailable
import unnamed.UpdateServer

@RunWith(RobolectricTestRunner::class)
class UpdateJobTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: UpdateServer
    private val apk = ByteArray(300_000) { (it * 7).toByte() }

    @Before fun start() {
        server = UpdateServer(File(context.cacheDir, "update-server"))
        System.setProperty("dyla.update.url", server.latestUrl)
    }

    @After fun stop() = server.close()

    private fun archiveInfo(file: File, version: Long) = shadowOf(context.packageManager)
        .setPackageArchiveInfo(file.path, PackageInfo().apply { packageName = context.packageName; longVersionCode = version })

    @Test fun workerFindsTheUpdateAndAForeignSignedDownloadIsRefused() = runBlocking {
        server.publish(apk, 2, "2.0", context.packageName, "faster")
        val gate = ChannelGate(context)
        val worker = TestListenableWorkerBuilder<UpdateWorker>(context).setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker = UpdateWorker(c, p, gate)
        }).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val offered = (gate.state.value.status as UpdateAvailable).release
        assertEquals("faster", offered.notes)
        val file = File(gate.updatesDir, "dyla-2.apk")
        archiveInfo(file, 2)
        assertFalse(gate.download(offered))
        assertEquals(UpdateFailed("The download isn't signed by Dyla's key", offered), gate.state.value.status)
        assertFalse(file.exists())
    }

    @Test fun partialDownloadResumesAndADamagedOneIsDropped() = runBlocking {
        server.publish(apk, 3, "3.0", context.packageName)
        val gate = ChannelGate(context)
        val release = gate.checkForUpdate(manual = true)!!
        val file = File(gate.updatesDir, "dyla-3.apk")
        gate.updatesDir.mkdirs()
        File(file.path + ".part").writeBytes(apk.copyOf(100_000))
        archiveInfo(file, 2)
        gate.download(release)
        assertEquals("The download isn't the version announced", (gate.state.value.status as UpdateFailed).message)
        File(context.cacheDir, "update-server/dyla-3.apk").writeBytes(apk.reversedArray())
        gate.download(release)
        assertTrue((gate.state.value.status as UpdateFailed).message.contains("checksum"))
        assertFalse(File(file.path + ".part").exists())
    }

    @Test fun aPatchFromTheInstalledBuildIsAppliedInsteadOfTheWholeDownload() = runBlocking {
        val base = File(context.filesDir, "base.apk").apply { writeBytes(apk.copyOf(1000)) }
        context.applicationInfo.sourceDir = base.path
        val extra = ByteArray(200) { 3 }
        val target = base.readBytes() + extra
        fun le(v: Long) = ByteArray(8) { (v ushr (8 * it)).toByte() }
        fun deflate(b: ByteArray) = java.io.ByteArrayOutputStream().also { o -> java.util.zip.DeflaterOutputStream(o).use { it.write(b) } }.toByteArray()
        val streams = listOf(byteArrayOf(1, 0, 0xe8.toByte(), 7, 2, 0xc8.toByte(), 1, 0), ByteArray(0), extra).map(::deflate)
        val patch = "DYLADLT2".toByteArray() + le(1000) + le(1200) + java.security.MessageDigest.getInstance("SHA-256").digest(target) +
            streams.fold(ByteArray(0)) { a, s -> a + le(s.size.toLong()) } + streams.fold(ByteArray(0)) { a, s -> a + s }
        server.publish(target, 5, "5.0", context.packageName, patch = patch, patchFrom = 1)
        val gate = ChannelGate(context)
        val release = gate.checkForUpdate(manual = true)!!
        archiveInfo(File(gate.updatesDir, "dyla-5.apk"), 5)
        gate.download(release)
        assertEquals("The download isn't signed by Dyla's key", (gate.state.value.status as UpdateFailed).message)
        assertEquals(listOf("/files/dyla-5.apk.patch"), server.served)
    }

    @Test fun installGoesThroughASessionAndItsStatusIsApplied() {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // The app's channel, which the receiver takes from the app's component; the start-up check on it is let end first.
        val gate = (context as DylaApplication).updates
        runBlocking { gate.checkForUpdate(manual = true) }
        val release = Release(context.packageName, 4, "4.0", "https://x/y", "0".repeat(64), 5)
        File(gate.updatesDir, "dyla-4.apk").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(5)) }
        gate.setStatus(UpdateReady(release))
        val installer = context.packageManager.packageInstaller // made once, before the install's thread asks for it
        assertTrue(gate.install(quiet = false))
        repeat(300) { if (installer.allSessions.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }
        assertEquals(context.packageName, installer.allSessions.single().appPackageName)
        val receiver = UpdateInstallReceiver()
        fun send(status: Int) = receiver.onReceive(context, Intent().putExtra(PackageInstaller.EXTRA_STATUS, status))
        send(PackageInstaller.STATUS_FAILURE_CONFLICT)
        assertEquals(UpdateFailed("Another copy of Dyla is in the way (a different signing key?)", release), gate.state.value.status)
        send(PackageInstaller.STATUS_SUCCESS)
        assertEquals(UpdateIdle, gate.state.value.status)
    }
}
