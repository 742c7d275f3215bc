package com.garmetix.plugin.api

interface SettingsSchema {
    /**
     * Each Action row returned here reports its taps through onAction with the row's key.
     */
    fun settings(): List<Setting>

    /**
     * Called when an [Setting.Action] row is tapped. Default no-op.
     */
    suspend fun onAction(key: String) {}
}
