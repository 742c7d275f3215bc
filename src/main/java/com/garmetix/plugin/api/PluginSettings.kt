/*
 * String key/value settings read and written with index syntax; a null value is accepted.
 */
package com.garmetix.plugin.api

interface PluginSettings {
    operator fun get(key: String): String?
    operator fun set(key: String, value: String?)
    /** Snapshot of all key/values. */
    fun all(): Map<String, String>
}
