package unnamed

import android.content.Context

/** The singleton component's module: holds the application context its bindings are built from. */
class ContextModule(@JvmField val a: Context)
