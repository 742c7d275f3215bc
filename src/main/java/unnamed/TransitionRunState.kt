package unnamed

import androidx.compose.runtime.mutableStateOf

/** The observable state a transition (Context2) drives: the state it stands in and whether it runs. */
class TransitionRunState(initialState: Any?) {
    val currentState = mutableStateOf(initialState)
    val isRunning = mutableStateOf(false)
}
