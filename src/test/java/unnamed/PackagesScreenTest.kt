// Not a first-commit file: the packages screen test.
package unnamed

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.robolectric.Robolectric
import androidx.compose.ui.test.onNodeWithText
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
}
