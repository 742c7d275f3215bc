package unnamed

import android.content.Context

/** Holds the application context for the media library (DI binding 81). */
class MediaLibraryCache(@JvmField val context: Context)
