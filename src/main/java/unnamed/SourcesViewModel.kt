package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** View model 0: the backup settings' state and actions, over the Drive backup manager. */
class SourcesViewModel(val backups: DriveBackupManager) : ViewModel() {
    val state: StateFlow<BackupUiState> = backups.stateFlow

    fun connect() = viewModelScope.launch { backups.connect() }

    fun backUpNow() = viewModelScope.launch { backups.runBackup(interactive = true) }

    fun restore() = viewModelScope.launch { backups.restore() }

    fun disconnect() = viewModelScope.launch { backups.disconnect() }
}
