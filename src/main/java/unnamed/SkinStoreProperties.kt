/*
 * Adds a skinStore property to every Context through Preconditions2's data-store delegate.
 */
package unnamed

import android.content.Context

val Context.skinStore by Preconditions2.dataStoreDelegate("dyla_skin")
