package com.garmetix.plugin.api

import java.io.File

/**
 * A downloaded audio file, ready to be committed via [LibraryImport.add].
 */
class DownloadedAudio(val file: File)
