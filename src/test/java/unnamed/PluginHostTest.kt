package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.plugin.api.LinkImporter
import com.garmetix.plugin.api.RadioBreakSource
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginHostTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: LocalCatalogServer

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        server = LocalCatalogServer(folder.root).start()
        context.getSharedPreferences("dyla_plugins", Context.MODE_PRIVATE).edit().putString("catalog_url", server.catalogUrl).commit()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun loadsTheInstalledExampleAndReachesItsRoles() = runBlocking {
        ExamplePluginFiles.placeInstalled(context)
        val manager = PluginManager(context, emptySet())
        val plugin = manager.loadPlugin(ExamplePluginFiles.ID)
        assertNotNull(plugin)
        assertNotSame(PluginManager::class.java.classLoader, plugin!!.javaClass.classLoader)
        assertTrue(manager.loadPluginAs(ExamplePluginFiles.ID, LinkImporter::class.java)!!.canHandle("http://h/playlist/x"))
        assertEquals(1, manager.loadAll(RadioBreakSource::class.java).size)
    }
}
