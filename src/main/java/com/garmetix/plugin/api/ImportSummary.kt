/*
 * Tallies imported and failed items, and failures defaults to an empty list.
 */
package com.garmetix.plugin.api

data class ImportSummary(
    val imported: Int,
    val failed: Int,
    val failures: List<String> = emptyList(),
)
