package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import unnamed.SettingsRepository as DisplaySettings

/** The skin choice of the display settings: the chosen colour scheme, and choosing another. */
class DisplaySettingsViewModel(private val displaySettings: DisplaySettings) : ViewModel() {
    val skin: StateFlow<ThemeColors> = displaySettings.skinFlow
        .map { ColorSchemes.fromKey(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ColorSchemes.DEFAULT)

    fun selectSkin(id: String) {
        viewModelScope.launch { displaySettings.setSkin(id) }
    }
}
