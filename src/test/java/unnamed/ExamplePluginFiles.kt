package unnamed

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.example.sampleplugin.ExamplePlugin

/** The example plugin (examples/plugin) as a package, and placed as installed the way the host records installs. */
object ExamplePluginFiles {
    const val ID = "org.example.sampleplugin"

    val manifestJson: String get() = File("examples/plugin/org/example/sampleplugin/plugin.json").readText()

    /** The compiled example classes as a jar, standing for classes.dex. */
    fun classesDex(): ByteArray {
        val dir = File(ExamplePlugin::class.java.getResource("ExamplePlugin.class")!!.toURI()).parentFile
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            dir.listFiles()!!.filter { it.name.endsWith(".class") }.sortedBy { it.name }.forEach {
                zip.putNextEntry(ZipEntry("org/example/sampleplugin/${it.name}"))
                zip.write(it.readBytes())
            }
        }
        return out.toByteArray()
    }

    /** A package with its signed-file list; [signature] is what META-INF/DYLA.SIG holds. */
    fun packageZip(signature: String = Base64.getEncoder().encodeToString(ByteArray(72))): ByteArray {
        val files = mapOf("plugin.json" to manifestJson.toByteArray(), "classes.dex" to classesDex())
        val list = files.entries.joinToString("") { (name, bytes) ->
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) } + "  $name\n"
        }
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            (files + ("META-INF/DYLA.MF" to list.toByteArray()) + ("META-INF/DYLA.SIG" to signature.toByteArray()))
                .forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes) }
        }
        return out.toByteArray()
    }

    /** Writes the plugin into plugins/installed/<id>/1 and its record into state.json, enabled. */
    fun placeInstalled(context: Context) {
        val paths = PluginPaths(context.filesDir, context.cacheDir)
        val manifest = PluginManifest.parse(manifestJson)
        val dir = paths.resolveInstalledFile(manifest.version, ID).apply { mkdirs() }
        File(dir, "plugin.json").writeText(manifestJson)
        File(dir, "classes.dex").writeBytes(classesDex())
        CatalogFile.write(paths.stateFile, PluginState(mapOf(ID to StorePluginEntry(manifest, true, System.currentTimeMillis()))))
    }
}
