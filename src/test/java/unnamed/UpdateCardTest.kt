package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The update card (UpdateCardContent kind 2) on a ChannelGate pointed at the local update server. */
@RunWith(RobolectricTestRunner::class)
class UpdateCardTest {
    private val compose = createComposeRule()

    /** The test activity from ui-test-manifest, which this build does not merge into the manifest. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val name = ComponentName(ApplicationProvider.getApplicationContext(), ComponentActivity::class.java)
                shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager).run {
                    addActivityIfNotPresent(name)
                    addIntentFilterForActivity(name, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
                }
                base.evaluate()
            }
        }
    }.around(compose)
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: UpdateServer

    @Before fun start() {
        server = UpdateServer(File(context.cacheDir, "update-server"))
        System.setProperty("dyla.update.url", server.latestUrl)
    }

    @After fun stop() = server.close()

    @Test fun cardChecksOnDemandAndItsSwitchChangesTheSetting() {
        server.publish(ByteArray(2_097_152) { it.toByte() }, 2, "2.0", context.packageName, "faster")
        val gate = ChannelGate(context)
        compose.setContent {
            val ui = remember { mutableStateOf<Any?>(gate.state.value) }
            LaunchedEffect(Unit) { gate.state.collect { ui.value = it } }
            UpdateCardContent(PluginScreenCalls.key.current, gate, context, ui, 2).invoke(null, currentComposer, 0)
        }
        compose.onNodeWithText("Dyla checks for updates by itself.").assertExists()
        compose.onNodeWithText("Check for updates").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Dyla 2.0 is out (2 MB).").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("What's new\nfaster").assertExists()
        compose.onNodeWithText("Download 2 MB").assertExists()

        compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertFalse(gate.state.value.autoDownload)
        assertEquals(false, gate.prefs.getBoolean("auto_download", true))
    }
}
