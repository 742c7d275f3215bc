package com.garmetix.plugin.api

/** Thrown when a track can't be downloaded. */
class DownloadFailedException(message: String, val retryable: Boolean) : Exception(message)
