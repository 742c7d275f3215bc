/*
 * Finds any existing backup, then uploads outputFile as app-backup.zip with that backup's fileId,
 * or null if none, plus extras.
 */
package unnamed

import java.io.File

internal suspend fun backupZipLambda(
    owner: DriveBackupManager,
    outputFile: File,
    extras: Map<String, Any?>,
): Any? {
    val existing = owner.accountPicker.findExistingBackup()
    return owner.accountPicker.uploadFile(
        "app-backup.zip",
        outputFile,
        existing?.fileId,
        extras,
        BackupCallback(owner, 0),
    )
}
