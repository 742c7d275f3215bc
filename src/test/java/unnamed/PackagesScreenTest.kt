// Not a first-commit file: the packages screen test.
package unnamed

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import kotlinx.coroutines.MainScope
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PackagesScreenTest {
    @get:Rule val folder = TemporaryFolder()
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun packagesScreenListsInstalledAndCatalogPlugins() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val server = LocalCatalogServer(folder.root).start()
        context.getSharedPreferences("dyla_plugins", Context.MODE_PRIVATE).edit().putString("catalog_url", server.catalogUrl).commit()
        try {
            ExamplePluginFiles.placeInstalled(context)
            val other = PackageEntry("com.example.news", "News reader", 1, "1.0", 1, summary = "Reads the news", publisher = "Example", capabilities = listOf("radio-breaks"), url = "${server.baseUrl}/news.zip", sha256 = "00", size = 2_345_678)
            File(folder.root, "catalog.json").writeText(PluginCatalog.json.encodeToString(PluginCatalog.serializer(), PluginCatalog(plugins = listOf(other))))
            val manager = PluginManager(context, emptySet())
            val holder = DownloadHolder(manager, MainScope())
            Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
                val state = manager.state.collectAsState().value
                renderPackages(state, holder, currentComposer, 0)
            }
            compose.waitUntil(10_000) { manager.state.value.status is Available }
            compose.onNodeWithText("INSTALLED").assertExists()
            compose.onNodeWithText("News reader").assertExists()
            compose.onNodeWithText("By Example · 2.3 MB · Can speak between songs · no internet access of its own").assertExists()
        } finally {
            server.stop()
        }
    }

    @Test
    fun settingsRowsShowStoreChangesCallActionsAndThePackageSwitchesOff() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val server = LocalCatalogServer(folder.root).start()
        context.getSharedPreferences("dyla_plugins", Context.MODE_PRIVATE).edit().putString("catalog_url", server.catalogUrl).commit()
        ExamplePluginFiles.placeInstalled(context)
        val heard = File(context.filesDir, "plugins/data/${ExamplePluginFiles.ID}/heard.txt").apply { parentFile!!.mkdirs(); writeText("b1") }
        val manager = PluginManager(context, emptySet())
        val holder = DownloadHolder(manager, MainScope())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            renderPackages(manager.state.collectAsState().value, holder, currentComposer, 0)
        }
        compose.onNodeWithText("Settings").performClick()
        awaitMain("the plugin's settings rows") { compose.onAllNodesWithText("Forget heard breaks").fetchSemanticsNodes().isNotEmpty() }
        val prefs = context.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE)
        // The text row, the toggle row (on by default) and the action row; each change is stored where the plugin reads it.
        compose.onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:9/")
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitForIdle()
        assertEquals("http://127.0.0.1:9/" to "false", prefs.getString("server", null) to prefs.getString("breaks", null))
        compose.onNodeWithText("Forget heard breaks").performClick()
        compose.waitUntil(10_000) { !heard.exists() }
        // The package's own switch turns it off in state.json.
        compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        // The switch's change runs in the holder's main scope.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); !manager.state.value.entries.single().enabled }
        assertFalse(File(context.filesDir, "plugins/state.json").readText().contains("\"enabled\":true"))
        server.stop()
    }
}
