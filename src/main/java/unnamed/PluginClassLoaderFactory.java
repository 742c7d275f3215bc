/*
 * Turns a plugin directory and its manifest into a LoadedPlugin. It rejects manifests with an API
 * level above 1, collects the directory's classes*.dex files and marks them read-only. It then
 * loads the manifest's entry class through a DexClassLoader whose parent is the given loader
 * wrapped in FilteredClassLoader. Failures while loading or instantiating the entry class surface
 * as PluginLoadException.
 */
package unnamed;

import com.garmetix.plugin.api.DylaPlugin;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Builds a class loader for a single plugin's code and instantiates the plugin entry point.
 *
 * <p>Native libraries bundled with the plugin (under {@code lib/arm64-v8a}) are handed to the same
 * loader.
 */
public final class PluginClassLoaderFactory {
    public static final Regex DEX_FILE_PATTERN;
    public final ClassLoader parent;

    static {
        DEX_FILE_PATTERN = new Regex("^classes[0-9]*\\.dex$");
    }

    public PluginClassLoaderFactory(final ClassLoader parent) {
        this.parent = parent;
    }

    public final LoadedPlugin load(final File directory, final PluginManifest manifest) throws PluginLoadException {
        final int apiVersion = manifest.apiLevel;
        final String pluginClass = manifest.entry;
        final String name = manifest.name;
        if (apiVersion > 1) {
            throw new PluginLoadException(name + " needs a newer Dyla (plugin API " + apiVersion + ")", null);
        }
        final File[] listFiles = directory.listFiles(file -> DEX_FILE_PATTERN.matches(file.getName()));
        // A null listing, as for a missing or unreadable directory, counts as empty and leads to
        // the no-code error. Files are sorted by plain name, so classes.dex comes before
        // classes2.dex, but classes10.dex also comes before classes2.dex.
        final List<File> list = ArraysKt.sortedWith((listFiles == null) ? new File[0] : listFiles, java.util.Comparator.comparing(File::getName));
        if (list.isEmpty()) {
            throw new PluginLoadException(name + " has no code", null);
        }
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ((File) iterator.next()).setReadOnly();
        }
        File value = new File(directory, "lib/arm64-v8a");
        if (!value.isDirectory()) {
            value = null;
        }
        final String libraryPath = value != null ? value.getPath() : null;
        final String separator = File.pathSeparator;
        // The dex paths are joined, in sorted order, with the platform path separator into the
        // single string that DexClassLoader expects.
        final String dexPath = list.stream().map(File::getPath).collect(java.util.stream.Collectors.joining(separator));
        final ClassLoader filteredParent = new FilteredClassLoader(this.parent);
        final ClassLoader loader = new DexClassLoader(dexPath, null, libraryPath, filteredParent);
        DylaPlugin plugin;
        try {
            final Class<DylaPlugin> clazz = DylaPlugin.class;
            final Class<?> loadedClass = loader.loadClass(pluginClass);
            if (!clazz.isAssignableFrom(loadedClass)) {
                throw new PluginLoadException(pluginClass + " does not implement DylaPlugin", null);
            }
            plugin = (DylaPlugin) loadedClass.getDeclaredConstructor().newInstance();
        }
        catch (PluginLoadException pluginLoadException) {
            throw pluginLoadException;
        }
        catch (final Throwable t) {
            throw new PluginLoadException(name + " could not be loaded: " + t.getClass().getSimpleName(), t);
        }
        // This is the entry class's package prefix with a trailing dot: a.b.Main gives a.b., and a
        // name with no dot gives a lone dot.
        final String packagePrefix = pluginClass.substring(0, Math.max(0, pluginClass.lastIndexOf('.'))) + ".";
        return new LoadedPlugin(manifest, plugin, packagePrefix);
    }
}
