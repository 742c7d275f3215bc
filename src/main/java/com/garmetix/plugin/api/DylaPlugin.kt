package com.garmetix.plugin.api

/** Current plugin API level. */
const val PLUGIN_API_LEVEL = 1

/**
 * onDestroy defaults to a no-op, so plugins override only onCreate.
 */
interface DylaPlugin {
    fun onCreate(context: PluginContext)
    fun onDestroy() {}
}
