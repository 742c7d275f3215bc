/*
 * Backup status that carries a PendingIntent and is compared by that intent.
 */
package unnamed

import android.app.PendingIntent

data class NeedsConsent(val intent: PendingIntent) : BackupStatus
