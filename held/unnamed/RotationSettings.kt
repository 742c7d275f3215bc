package unnamed

import android.content.Context

/**
 * This is a single top-level delegate, so every Context goes through the same delegate instance.
 */
val Context.rotationStore by Preconditions2.dataStore("dyla_rotation")
