/*
 * Builds suspending lambdas: settings edits that each write one boolean under a toggle key, a flow
 * block that emits 0, a loop that awaits ticks, and a call that loads categories from a directory.
 */
package unnamed

import com.garmetix.plugin.api.PodcastDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

fun primaryToggleUpdate(enabled: Boolean): suspend (SettingsEditor) -> Unit = { editor ->
  editor.put(ToggleKeys.primary, enabled)
}

fun secondaryToggleUpdate(enabled: Boolean): suspend (SettingsEditor) -> Unit = { editor ->
  editor.put(ToggleKeys.secondary, enabled)
}

fun tertiaryToggleUpdate(enabled: Boolean): suspend (SettingsEditor) -> Unit = { editor ->
  editor.put(ToggleKeys.tertiary, enabled)
}

val emitZero: suspend FlowCollector<Long>.() -> Unit = {
  emit(0L)
}

// Keeps awaiting ticks for as long as the scope stays active.
val tickLoop: suspend CoroutineScope.() -> Unit = {
  while (isActive) {
    // TickSource is looked up from the current context on each pass, and isActive is checked again
    // after each await returns.
    TickSource.from(currentCoroutineContext()).await(TickAction(29.toByte()))
  }
}

val loadCategories: suspend (PodcastDirectory) -> Any? = { directory ->
  directory.categories()
}
