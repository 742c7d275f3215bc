package com.garmetix.plugin.api

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * openAsset declares FileNotFoundException, so Java callers must handle missing assets.
 */
interface PluginStorage {
    /** The plugin's private directory. */
    val filesDir: File

    /** Open an asset file shipped with the plugin by its path. */
    @Throws(FileNotFoundException::class)
    fun openAsset(path: String): InputStream
}
