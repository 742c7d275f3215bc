/*
 * Memberless marker type that host services such as LibraryImport extend.
 */
package com.garmetix.plugin.api

interface HostService
