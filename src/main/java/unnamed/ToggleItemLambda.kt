/*
 * Preferences edit that toggles an item id in a comma-separated favorites string. It removes the
 * id if present and adds it otherwise, records which happened in the shared toggled ref, and
 * writes the set back.
 */
package unnamed

import androidx.datastore.preferences.core.MutablePreferences as PreferenceEditor
import kotlin.jvm.internal.Ref

class ToggleItemLambda(
    val itemId: Long,
    val toggled: Ref.BooleanRef
) : suspend (PreferenceEditor) -> Unit {

    override suspend fun invoke(editor: PreferenceEditor) {
        val favoriteKey = SettingsRepository.favoriteIdsKey

        // A missing key counts as empty, so the first toggle adds the id.
        val storedIds = editor.get(favoriteKey)?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
        // Turning the list into a set drops duplicate ids, so the rewritten string holds each id
        // once, in insertion order.
        val currentIds = storedIds.toMutableSet()

        val itemId = itemId.toString()
        val isFavorite = currentIds.contains(itemId)

        if (isFavorite) {
            currentIds.remove(itemId)
            toggled.element = false
        } else {
            currentIds.add(itemId)
            toggled.element = true
        }

        editor.set(favoriteKey, currentIds.joinToString(","))
    }
}
