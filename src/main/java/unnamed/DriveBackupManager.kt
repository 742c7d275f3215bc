package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.garmetix.core.backup.BackupWorker
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import unnamed.DriveFile as RemoteFile

/**
 * Backs up the app's parts into a single zip in Google Drive and restores them from it, and keeps
 * the periodic backup work scheduled to match the saved settings.
 */
class DriveBackupManager(
    private val context: Context,
    private val parts: Set<BackupPart>,
) {

    private val prefs = context.getSharedPreferences("dyla_backup", Context.MODE_PRIVATE)

    private val auth = GoogleDriveAuth(context)
    private val drive = DriveClient(
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build(),
        tokens = { fetchToken() },
    )

    private val lock = Mutex()

    /** The access token for the current run. Held in memory only. */
    @Volatile
    private var token: String? = null

    /**
     * The initial state comes from the saved preferences, with an Idle status and no backup info.
     */
    private val _state = MutableStateFlow(buildUiState(BackupStatus.Idle, current = null))
    val stateFlow: StateFlow<BackupUiState> = _state.asStateFlow()

    /** Signs in to Google Drive and switches backups on. */
    suspend fun connect() {
        publishStatus(WorkingStatus("Connecting to Google Drive…"))
        when (val auth = auth.signIn()) {
            is AuthToken -> onSignedIn(auth)
            is ConsentIntent -> publishStatus(NeedsConsent(auth.intent))
            is Failed -> publishStatus(BackupStatus.Failed(auth.message))
        }
    }

    suspend fun onSignedIn(auth: AuthToken) {
        token = auth.token

        // When the sign-in result carries no account name, it is fetched from Drive and stored.
        val account = auth.account ?: drive.accountEmail()

        // This is read before the edit below sets the connected flag, so it is true only on the
        // first connect.
        val firstTime = !prefs.getBoolean(KEY_CONNECTED, false)
        prefs.edit()
            .putBoolean(KEY_CONNECTED, true)
            .putString(KEY_ACCOUNT, account)
            // Daily is set on the very first connect only. Once a cadence is chosen — Off
            // included — the user's choice is left alone.
            .apply { if (firstTime && prefs.getString(KEY_FREQUENCY, null) == null) putString(KEY_FREQUENCY, "Daily") }
            .apply()

        schedule()
        publishStatus(WorkingStatus("Looking for a backup…"))
        // A failed lookup is ignored; the state then shows no current backup.
        val latest = runCatching { findLatestBackup() }.getOrNull()

        updateState(BackupStatus.Idle, latest)
    }

    /** Switches backups off and signs Dyla out of Drive. */
    suspend fun disconnect() {
        // The account is read before it is removed below, because revoking access needs it.
        val account = prefs.getString(KEY_ACCOUNT, null)
        token?.let { auth.clearToken(it) }
        token = null
        auth.revokeAccess(account)

        prefs.edit()
            .putBoolean(KEY_CONNECTED, false)
            .remove(KEY_ACCOUNT)
            .apply()
        // Stops scheduled runs. Any run that still starts returns false, because the connected
        // flag is now false.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)

        updateState(BackupStatus.Idle, current = null)
    }

    /** Fetches a fresh access token, throwing [TokenUnavailableException] when sign-in yields none. */
    internal suspend fun fetchToken(): String {
        // DriveClient asks for tokens through this. Each token it gets is cached for
        // retryWithToken as well.
        val t = (auth.signIn() as? AuthToken)?.token ?: throw TokenUnavailableException("No Drive token")
        token = t
        return t
    }

    /**
     * The mutex makes backup and restore run one at a time. It isn't reentrant, so neither of them
     * may call the other while holding it. When not connected, this returns false and touches
     * nothing.
     */
    suspend fun runBackup(interactive: Boolean): Boolean = lock.withLock {
        if (!prefs.getBoolean(KEY_CONNECTED, false)) return false

        // Clearing the folder first keeps leftovers from an interrupted earlier run out of the new
        // archive.
        val work = File(context.cacheDir, "backup").apply {
            deleteRecursively()
            mkdirs()
        }
        return try {
            uploadBackup(work, interactive)
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown rather than being turned into a Failed status, so
            // a cancelled run stops instead of reporting an error.
            if (e is java.util.concurrent.CancellationException) throw e
            Log.w(TAG, "backup failed", e)
            // The stored error stays until the next successful backup removes it.
            prefs.edit().putString(KEY_LAST_ERROR, e.message).apply()
            publishStatus(BackupStatus.Failed(e.message ?: "Backup failed"))
            // A scheduled run passes I/O errors on to its caller; an interactive one has already
            // told the user through the status.
            if (!interactive && e is IOException) throw e
            false
        } finally {
            work.deleteRecursively()
        }
    }

    private suspend fun uploadBackup(work: File, interactive: Boolean): Boolean {
        publishStatus(WorkingStatus("Preparing the backup…"))

        // Each part writes into a scratch folder named for the part.
        val source = File(work, "staging").apply { mkdirs() }

        val present = mutableListOf<String>()
        // Parts are written in their order, and only parts whose write succeeded are listed in the
        // manifest. A failed part's folder may still end up in the zip, but restore skips any part
        // that isn't listed.
        for (part in parts.sortedBy { it.order }) {
            val dir = File(source, part.name).apply { mkdirs() }
            // A part that fails is logged and skipped; the other parts still go into the backup.
            runCatching {
                part.write(dir)
            }.onSuccess {
                present += part.name
            }.onFailure {
                Log.w(TAG, "backup part ${part.name} failed; the rest go on", it)
            }
        }

        val createdAt = System.currentTimeMillis()
        val zip = File(work, ArchiveFileName).apply {
            BackupArchive.writeBackup(
                source,
                BackupManifest(createdAt = createdAt, device = Build.MODEL ?: "Android", parts = present),
                this,
            )
        }
        // The staged copies are removed before upload, so the cache holds only the zip during the
        // transfer.
        source.deleteRecursively()

        publishStatus(WorkingStatus("Uploading to Google Drive…", 0f))

        // A null result means sign-in needs the user. retryWithToken has already published that
        // status, so nothing is recorded here.
        val uploaded = retryWithToken(interactive) {
            drive.upload(
                name = ArchiveFileName,
                file = zip,
                replacing = drive.listBackups().firstOrNull()?.id,
                onUploaded = { publishStatus(WorkingStatus("Uploading to Google Drive…", it.toFloat() / zip.length())) },
                metadata = mapOf(
                    "createdAt" to createdAt.toString(),
                    "device" to (Build.MODEL ?: "Android"),
                    "format" to "1",
                ),
            )
        } ?: return false

        // The last backup time and size are recorded only after a successful upload. The stored
        // error from an earlier failure is cleared at the same time.
        prefs.edit()
            .putLong(KEY_LAST_AT, createdAt)
            .putLong(KEY_LAST_BYTES, zip.length())
            .remove(KEY_LAST_ERROR)
            .apply()

        updateState(
            BackupStatus.Success("Backed up"),
            uploaded.toBackupInfo(),
        )
        Log.i(TAG, "backed up ${present.joinToString()} (${zip.length()} bytes)")
        return true
    }

    /** Restores local data from the latest backup in Drive. */
    suspend fun restore(): Boolean = lock.withLock {
        val work = File(context.cacheDir, "restore").apply {
            deleteRecursively()
            mkdirs()
        }
        return try {
            restoreFrom(work)
        } catch (e: Exception) {
            if (e is java.util.concurrent.CancellationException) throw e
            Log.w(TAG, "restore failed", e)
            publishStatus(BackupStatus.Failed(e.message ?: "Restore failed"))
            false
        } finally {
            work.deleteRecursively()
        }
    }

    private suspend fun restoreFrom(work: File): Boolean {
        publishStatus(WorkingStatus("Looking for a backup…"))

        val backup = retryWithToken(interactive = true) {
            drive.listBackups().firstOrNull { it.name == ArchiveFileName }
        } ?: run {
            // retryWithToken may already have published a status before returning null. Only
            // report a missing backup while the status is still the working one.
            if (_state.value.status is WorkingStatus) {
                updateState(BackupStatus.Failed("No backup on this Google account yet"), current = null)
            }
            return false
        }

        val archive = File(work, ArchiveFileName)
        publishStatus(WorkingStatus("Downloading the backup…", 0f))
        retryWithToken(interactive = true) {
            coroutineScope { DriveFileDownload(drive, backup.id, archive) { publishStatus(WorkingStatus("Downloading the backup…", it)) }(this) }
        } ?: return false

        publishStatus(WorkingStatus("Restoring…"))
        val unpacked = File(work, "unpacked")
        val manifest = BackupArchive.readBackup(archive, unpacked)!!

        val restored = mutableListOf<String>()
        for (part in parts.sortedBy { it.order }) {
            // Parts missing from the manifest or from the archive are left untouched on the
            // device.
            if (part.name !in manifest.parts) continue
            val dir = File(unpacked, part.name)
            if (!dir.isDirectory) continue
            // A part that fails to restore is logged; the other parts still restore.
            runCatching {
                part.restore(dir)
            }.onSuccess {
                // Only parts that return a name appear in the summary; if none do, the summary is
                // just "Restored".
                if (it != null) restored += it
            }.onFailure {
                Log.w(TAG, "restoring ${part.name} failed; the rest go on", it)
            }
        }

        val summary = if (restored.isEmpty()) "Restored" else "Restored ${restored.joinToString(", ")}"
        updateState(BackupStatus.Success(summary), backup.toBackupInfo())
        return true
    }

    /** Schedules (or cancels) the periodic run to match the saved settings. */
    fun schedule() {
        // Only the saved settings are used here; the status passed in is ignored.
        val current = buildUiState(BackupStatus.Idle, current = null)
        val work = WorkManager.getInstance(context)
        // Being disconnected or set to Off removes any scheduled work.
        if (!current.connected || current.frequency == BackupFrequency.Off) {
            work.cancelUniqueWork(WORK_NAME)
            return
        }

        // With a 1-day period the flex window is 24 * 1 / 4 = 6 hours. With a 14-day period it
        // would be 84 hours, which is capped to 72.
        val request = PeriodicWorkRequestBuilder<BackupWorker>(
            current.frequency.days,
            TimeUnit.DAYS,
            // The flex window is a quarter of the period, in hours, kept between 1 and 72 hours.
            flexTimeInterval = (24L * current.frequency.days / CadenceFlexDivisor).coerceIn(1L, MaxCadenceFlexHours),
            flexTimeIntervalUnit = TimeUnit.HOURS,
        ).setConstraints(
            Constraints(
                requiredNetworkType = if (current.wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED,
                requiresBatteryNotLow = true,
                requiresStorageNotLow = true,
            )
        ).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
            .build()

        work.enqueueUniquePeriodicWork(
            WORK_NAME,
            // UPDATE applies changed settings to the already scheduled work.
            ExistingPeriodicWorkPolicy.UPDATE,
            request,
        )
    }

    /** The latest backup in Drive, if there is one. */
    private suspend fun findLatestBackup(): BackupInfo? =
        retryWithToken(interactive = true) {
            drive.listBackups().firstOrNull { it.name == ArchiveFileName }
        }?.toBackupInfo()

    /** Rebuilds the UI state from the saved preferences with the given status and backup. */
    private fun updateState(status: BackupStatus, current: BackupInfo?) {
        _state.value = buildUiState(status, current)
    }

    /** Sets only the [BackupStatus]; the other fields are re-read from the preferences. */
    private fun publishStatus(status: BackupStatus) {
        // The current backup info is kept, so the UI keeps showing it while the status changes.
        updateState(status, _state.value.current)
    }

    private fun buildUiState(status: BackupStatus, current: BackupInfo?): BackupUiState {
        val connected = prefs.getBoolean(KEY_CONNECTED, false)
        val account = prefs.getString(KEY_ACCOUNT, null)
        val frequency = runCatching {
            // A missing frequency and an unknown name both end up as Off, since valueOf throws on
            // a name it doesn't know.
            BackupFrequency.valueOf(prefs.getString(KEY_FREQUENCY, null) ?: "Off")
        }.getOrDefault(BackupFrequency.Off)
        // Until the user changes it, scheduled backups wait for an unmetered network.
        val wifiOnly = prefs.getBoolean(KEY_WIFI_ONLY, true)
        // A stored 0 means no backup has been made yet, and it becomes null.
        val lastAt = prefs.getLong(KEY_LAST_AT, 0L).takeIf { it > 0 }
        val lastBytes = prefs.getLong(KEY_LAST_BYTES, 0L).takeIf { it > 0 }

        return BackupUiState(
            connected = connected,
            account = account,
            frequency = frequency,
            wifiOnly = wifiOnly,
            lastAt = lastAt,
            lastBytes = lastBytes,
            status = status,
            current = current,
        )
    }

    /**
     * Runs a Drive operation with a token, signing in first when none is cached. If the operation
     * throws [TokenUnavailableException], the token is cleared and the operation is tried once more.
     * When sign-in needs consent, the status asks for it if [interactive] is set, and otherwise
     * reports that signing in again is required.
     */
    private suspend fun <T> retryWithToken(interactive: Boolean, block: suspend () -> T): T? {
        // Two attempts at most. A second TokenUnavailableException is rethrown to the caller.
        repeat(2) { attempt ->
            if (token == null) {
                when (val auth = auth.signIn()) {
                    is AuthToken -> token = auth.token
                    is ConsentIntent -> {
                        publishStatus(
                            if (interactive) NeedsConsent(auth.intent)
                            else BackupStatus.Failed("Sign in to Google Drive again to keep backing up")
                        )
                        return null
                    }
                    is Failed -> throw IOException(auth.message)
                }
            }
            try {
                return block()
            } catch (e: TokenUnavailableException) {
                // The rejected token is dropped so the next attempt signs in again.
                token?.let { auth.clearToken(it) }
                token = null
                if (attempt == 1) throw e
            }
        }
        return null
    }

    private companion object {
        const val TAG = "DylaBackup"

        const val KEY_CONNECTED = "connected"
        const val KEY_ACCOUNT = "account"
        const val KEY_FREQUENCY = "frequency"
        const val KEY_WIFI_ONLY = "wifi_only"
        const val KEY_LAST_AT = "last_at"
        const val KEY_LAST_BYTES = "last_bytes"
        const val KEY_LAST_ERROR = "last_error"

        /** The unique name of the periodic backup work. */
        const val WORK_NAME = "dyla-backup"

        /** The whole backup, under one fixed name. */
        const val ArchiveFileName = "dyla-backup.zip"

        private const val CadenceFlexDivisor = 4L
        private const val MaxCadenceFlexHours = 72L

        /**
         * What a backup turns into: the remote file's own metadata, except that the creation time is
         * read from the file's appProperties, falling back to its modified time.
         */
        fun RemoteFile.toBackupInfo(): BackupInfo = BackupInfo(
            createdAt = appProperties["createdAt"]?.toLongOrNull()
                ?: modifiedTime?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrDefault(0L) }
                ?: 0L,
            sizeBytes = size,
            remoteId = id,
            device = appProperties["device"],
        )
    }
}
