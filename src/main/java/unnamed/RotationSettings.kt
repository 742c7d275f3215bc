/*
 * Gives every Context one shared preferences DataStore, created lazily by the delegate.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.rotationStore by preferencesDataStore("dyla_rotation")
