package com.garmetix.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPackageInstaller
import unnamed.ChannelGate
import unnamed.MainViewModel
import unnamed.Release
import unnamed.UpdateAvailable
import unnamed.UpdateReady
import unnamed.UpdateServer
import unnamed.awaitMain
import unnamed.semanticsNodes
import unnamed.texts

/**
 * Robolectric finishes a committed install session at once and sends its status receiver nothing of the outcome (no
 * EXTRA_STATUS, which the receiver reads as a failure); Android's installer fills the status in when the install ends.
 * Here a committed session keeps its receiver, and the test reports the outcome as the installer does.
 */
@Implements(PackageInstaller.Session::class)
class ShadowInstallSession : ShadowPackageInstaller.ShadowSession() {
    var statusReceiver: IntentSender? = null

    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        this.statusReceiver = statusReceiver
    }
}

/**
 * Updates from the app's start: the update server offers Dyla 2.0 before the app starts, so the
 * start-up check (DylaApplication.onCreate) finds it on the phone's metered network and leaves it offered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1100dp")
class UpdatesFromStartTest {
    companion object {
        private lateinit var server: UpdateServer
        private val apk = ByteArray(1_048_576) { it.toByte() }

        @BeforeClass @JvmStatic fun serve() {
            server = UpdateServer(Files.createTempDirectory("update-server").toFile())
            server.publish(apk, 2, "2.0", "com.garmetix.app", "faster")
            System.setProperty("dyla.update.url", server.latestUrl)
        }

        @AfterClass @JvmStatic fun stop() { server.close(); System.clearProperty("dyla.update.url") }
    }

    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()

    /** The app started as the update notification opens it (the launcher intent with its extra), its user named. */
    private fun openedFromTheNotification(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("com.garmetix.update.OPEN", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        return activity
    }

    private fun MainActivity.await(text: String) = awaitMain(text, { texts() }) { text in texts() }

    /** Clicks the text, or the button around it. */
    private fun MainActivity.click(text: String) = generateSequence(semanticsNodes(window.decorView)
        .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }) { it.parent }
        .firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!.invoke()

    @Test
    fun theUpdateTheStartUpCheckFoundIsOnThePageItsNotificationOpens() {
        openedFromTheNotification().await("Dyla 2.0 is out (1 MB).")
    }

    @Test
    @Config(shadows = [ShadowInstallSession::class])
    fun aDownloadedUpdateInstallsAndTheUpdatedAppSaysSoAndEmptiesItsFolder() {
        // The installing card's progress bar animates without end; frames follow the looper's clock, or an idle never ends.
        ShadowChoreographer.setPaused(true)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val installer = app.packageManager.packageInstaller
        val activity = openedFromTheNotification()
        activity.await("Dyla 2.0 is out (1 MB).")
        // Behind the signer check: the download as ChannelGate.download leaves it once verified.
        val gate = app.updates
        val release = (gate.state.value.status as UpdateAvailable).release
        File(gate.updatesDir, "dyla-2.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
        gate.prefs.edit().putString("ready", ChannelGate.json.encodeToString(Release.serializer(), release)).apply()
        gate.setStatus(UpdateReady(release))
        activity.await("Dyla 2.0 is ready to install. Dyla restarts with it.")
        activity.click("Install now")
        activity.await("Installing Dyla 2.0\u2026")
        val session = { installer.allSessions.singleOrNull()?.let { Shadow.extract<ShadowInstallSession>(installer.openSession(it.sessionId)) } }
        awaitMain("the committed session") { session()?.statusReceiver != null }
        // The installer reports the session's end to the manifest's receiver.
        session()!!.statusReceiver!!.sendIntent(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
        awaitMain("the card past installing", { activity.texts() }) { activity.texts().none { it.startsWith("Installing") } && "Check for updates" in activity.texts() }
        // Android starts the updated app with MY_PACKAGE_REPLACED.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notice names the version the manifest gives.
        awaitMain("the updated notice") { notifications.allNotifications.any { it.extras.getString("android.title") == "Dyla is updated to 1.0" } }
        assertEquals(emptyList<String>(), gate.updatesDir.list()!!.toList())
    }
}
