package unnamed

import dalvik.system.BaseDexClassLoader
import java.io.File
import java.net.URLClassLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The JVM cannot run dex: on this host a plugin's classes*.dex holds its classes as a jar, and the
 * loader reads them from there, resolving everything else through the parent it was given.
 */
@Implements(BaseDexClassLoader::class)
class ShadowBaseDexClassLoader {
    private var jars: URLClassLoader? = null

    @Implementation
    fun __constructor__(dexPath: String, optimizedDirectory: File?, librarySearchPath: String?, parent: ClassLoader) {
        val urls = dexPath.split(File.pathSeparator).map { File(it).toURI().toURL() }.toTypedArray()
        jars = URLClassLoader(urls, parent)
    }

    @Implementation
    protected fun findClass(name: String): Class<*> = jars!!.loadClass(name)
}
