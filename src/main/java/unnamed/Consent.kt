/*
 * An AuthResult variant that carries only a PendingIntent.
 */
package unnamed

import android.app.PendingIntent

data class Consent(
    val intent: PendingIntent,
) : AuthResult
