package unnamed

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** The friends list, kept in [file] (friends.json) and published as [flow]. */
class AudioHolder(private val file: File) {
    private val json = Json { ignoreUnknownKeys = true }
    private val state = MutableStateFlow(
        runCatching { json.decodeFromString(ListSerializer(ActionCallbacks.serializer()), file.readText()) }
            .getOrDefault(emptyList()),
    )
    val flow: StateFlow<List<ActionCallbacks>> = state.asStateFlow()

    fun findContact(id: String): ActionCallbacks? = state.value.firstOrNull { it.id == id }

    /** Adds the friend, or replaces the stored one with the same id. */
    @Synchronized
    fun saveContact(friend: ActionCallbacks) {
        write(state.value.filter { it.id != friend.id } + friend)
    }

    @Synchronized
    fun updateLastSeen(time: Long, id: String) {
        write(state.value.map { if (it.id == id) it.copy(lastConnectedAt = time) else it })
    }

    private fun write(list: List<ActionCallbacks>) {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(json.encodeToString(ListSerializer(ActionCallbacks.serializer()), list))
        tmp.renameTo(file)
        state.value = list
    }
}
