/*
 * Lets a plugin log info messages and warnings, each warning optionally carrying a throwable.
 */
package com.garmetix.plugin.api

interface PluginLog {
    fun info(message: String)
    fun warn(message: String, error: Throwable? = null)
}
