package unnamed

import com.garmetix.plugin.api.DylaPlugin
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeoutException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginRulesTest {
    @get:Rule val folder = TemporaryFolder()

    private fun zip(vararg entries: Pair<String, String>): File {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()) } }
        return folder.newFile().apply { writeBytes(out.toByteArray()) }
    }

    private fun refusal(pkg: File): String {
        val target = File(folder.root, "installed/x/1")
        val message = runCatching { PluginPackageLoader(PluginDefaults.packageList.value).extract(pkg, target) }.exceptionOrNull()!!.message!!
        assertFalse(target.exists())
        return message
    }

    @Test
    fun packagesAreRefusedBeforeAnythingIsTrusted() {
        assertEquals(1, PluginDefaults.packageList.value.size)
        assertEquals("unsafe path ../evil", refusal(zip("../evil" to "x")))
        assertEquals("files may not live at run.sh", refusal(zip("run.sh" to "x")))
        assertEquals("unsigned: no META-INF/DYLA.SIG", refusal(zip("plugin.json" to "{}", "META-INF/DYLA.MF" to "")))
    }

    @Test
    fun manifestRulesNameTheFirstProblem() {
        val good = ExamplePluginFiles.manifestJson
        assertEquals("org.example.sampleplugin", PluginManifest.parse(good).id)
        fun problem(from: String, to: String) = runCatching { PluginManifest.parse(good.replace(from, to)) }.exceptionOrNull()!!.message
        assertEquals("unknown capability: camera", problem("\"settings\"", "\"camera\""))
        assertEquals("id collides with the plugin API", problem("org.example.sampleplugin\"", "com.garmetix.plugin.api.x\""))
        assertEquals("not a domain pattern: http://127.0.0.1", problem("\"127.0.0.1\"", "\"http://127.0.0.1\""))
    }

    @Test
    fun pluginClassesSeeOnlyTheApiAndRuntime() {
        val filtered = FilteredClassLoader(PluginRulesTest::class.java.classLoader)
        assertSame(DylaPlugin::class.java, filtered.loadClass(DylaPlugin::class.java.name))
        assertSame(String::class.java, filtered.loadClass("java.lang.String"))
        for (hidden in listOf(PluginManager::class.java.name, "java.lang.reflect.Method", "okhttp3.OkHttpClient")) {
            assertTrue(runCatching { filtered.loadClass(hidden) }.exceptionOrNull() is ClassNotFoundException)
        }
    }

    @Test
    fun slowPluginCallsTimeOutAndCountAsStrikes() = runBlocking {
        val strikes = ArrayList<String>()
        val timeouts = TimeoutFetcher { id, reason -> strikes += "$id: $reason" }
        val result = timeouts.fetchResult("p", "Starting", 100L) { delay(5_000); true }
        assertTrue(result.exceptionOrNull() is TimeoutException)
        assertEquals(listOf("p: Starting took longer than 0 s"), strikes)
        assertEquals(3, timeouts.fetchOrNull("p", "Adding", 1_000L) { 1 + 2 })
    }
}
