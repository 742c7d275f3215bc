/*
 * Decodes a manifest string and checks its fields in a fixed order, stopping at the first failure.
 * A decode error becomes a PluginPackageException, and each rule failure goes through
 * PluginManifest.fail. The throw null after fail is reached only if fail returns, and then raises
 * a NullPointerException.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlinx.serialization.KSerializer;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Reads and validates `plugin.json`.
 */
public final class PluginManifestParser {
    public final PluginManifest parse(String manifestJson) {
        Object m;
        Throwable parseFailure = null;
        try {
            m = PluginManifest.JSON.decodeFromString(serializer(), manifestJson);
        } catch (Throwable th) {
            m = null;
            parseFailure = th;
        }
        // Any Throwable from decoding is rethrown as PluginPackageException carrying only its
        // message, without the original as cause.
        if (parseFailure != null) {
            throw new PluginPackageException("plugin.json is not valid: " + parseFailure.getMessage());
        }
        PluginManifest manifest = (PluginManifest) m;
        PluginManifest pm = manifest;
        // The network and mediaSources lists are joined so that one loop checks both against
        // DOMAIN_PATTERN.
        Collection listOf = CollectionsKt.plus(pm.network, pm.mediaSources);
        String entry = pm.entry;
        List<String> capabilities = pm.capabilities;
        List<String> libraries = pm.nativeLibraries;
        String str = pm.id;
        // An id that matches the pattern but is over 100 characters fails with the same message.
        if (!PluginManifest.ID_PATTERN.matches(str) || str.length() > 100) {
            PluginManifest.fail("id must be reverse-DNS, lower case: " + str);
            throw null;
        }
        // This is a prefix test, so any id that begins with the API prefix is rejected, even with
        // more characters after it.
        if (str.startsWith("com.garmetix.plugin.api")) {
            PluginManifest.fail("id collides with the plugin API");
            throw null;
        }
        String str2 = pm.name;
        // A name of whitespace only counts as blank and fails, and the limit counts UTF-16 chars.
        if (StringsKt.isBlank(str2) || str2.length() > 40) {
            PluginManifest.fail("name must be 1-40 characters");
            throw null;
        }
        // A version of zero is rejected as well as negative ones.
        if (pm.version <= 0) {
            PluginManifest.fail("version must be a positive integer");
            throw null;
        }
        String str3 = pm.versionName;
        if (StringsKt.isBlank(str3) || str3.length() > 32) {
            PluginManifest.fail("versionName must be 1-32 characters");
            throw null;
        }
        if (pm.apiLevel <= 0) {
            PluginManifest.fail("apiLevel must be positive");
            throw null;
        }
        if (!PluginManifest.ENTRY_PATTERN.matches(entry)) {
            PluginManifest.fail("entry must be a fully qualified class name: " + entry);
            throw null;
        }
        if (pm.summary.length() > 200) {
            PluginManifest.fail("summary is longer than 200 characters");
            throw null;
        }
        // Every capability must be known before the duplicate check runs. For example, [a, a]
        // gives a set of size 1 against a list of 2, which fails.
        for (String capability : capabilities) {
            if (!PluginManifest.KNOWN_CAPABILITIES.contains(capability)) {
                PluginManifest.fail("unknown capability: " + capability);
                throw null;
            }
        }
        if (CollectionsKt.toSet(capabilities).size() != capabilities.size()) {
            PluginManifest.fail("capabilities repeat");
            throw null;
        }
        for (Object pattern : listOf) {
            String str4 = (String) pattern;
            if (!PluginManifest.DOMAIN_PATTERN.matches(str4)) {
                PluginManifest.fail("not a domain pattern: " + str4);
                throw null;
            }
        }
        // Declaring any media source requires the link-import capability.
        if (!pm.mediaSources.isEmpty()) {
            if (!capabilities.contains("link-import")) {
                PluginManifest.fail("mediaSources needs link-import");
                throw null;
            }
        }
        for (String lib : libraries) {
            if (!PluginManifest.LIBRARY_PATTERN.matches(lib)) {
                PluginManifest.fail("not a library name: " + lib);
                throw null;
            }
        }
        String source = pm.source;
        if (source == null) {
            return pm;
        }
        if (source.startsWith("https://")) {
            return pm;
        }
        PluginManifest.fail("source must be an https URL");
        throw null;
    }

    public final KSerializer serializer() {
        return PluginManifest.Companion.serializer();
    }
}
