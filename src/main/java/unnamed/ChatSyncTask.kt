/*
 * Moves chat data between a LinkSessionManager and a directory. Mode 0 exports the chat files, the
 * games file and the display name. Any other mode imports them, adding only messages and games
 * whose ids are new. It then returns a count summary.
 */
package unnamed

import java.io.File
import kotlinx.serialization.builtins.ListSerializer

class ChatSyncTask(private val mode: Byte, private val directory: File, private val repository: LinkSessionManager) {
  fun run(): Any? {
    return when (mode.toInt()) {
      // Export: chat logs, saved games and the display name
      0 -> {
        val chatDir = File(directory, "chat")
        chatDir.mkdirs()
        val manager = repository
        // Skips subdirectories and any name containing .outbox or .tmp.
        for (file in manager.store.directory.listFiles().orEmpty().filter { it.isFile && !it.name.contains(".outbox") && !it.name.contains(".tmp") }) file.copyTo(File(chatDir, file.name), overwrite = true)
        (manager.games.gamesFile as File).takeIf { it.exists() }?.copyTo(File(directory, "games.json"), overwrite = true)
        // A blank name writes no name.txt.
        manager.identityStore.displayName().takeIf { it.isNotBlank() }?.let { File(directory, "name.txt").writeText(it) }
        Unit
      }
      // Import; returns a summary of what was added, or null if nothing was
      else -> {
        val chatDir = File(directory, "chat")
        val store = repository.store
        // Lines that fail to decode are dropped; if chat/ is missing, the list is empty.
        val messages = if (chatDir.isDirectory) chatDir.listFiles { _, name: String -> name.endsWith(".jsonl") }.orEmpty().flatMap { it.readLines().mapNotNull { line: String -> runCatching { store.json.decodeFromString(ChatMessage.serializer(), line) }.getOrNull() } } else emptyList()
        var imported = 0
        synchronized(store) {
          for ((chatId, group) in messages.groupBy { it.chatId }) {
            val thread = store.stateFor(chatId)
            // Ids come from the in-memory thread and from the chat's file. This way, messages
            // beyond the 1,000 held in memory still count as known.
            val known = HashSet<String>(thread.messages.value.size * 2)
            for (message in thread.messages.value) known.add(message.id)
            store.messageFile(chatId).takeIf { it.exists() }?.useLines { lines: Sequence<String> -> for (line in lines) MessageStore.ID_PATTERN.find(line)?.groupValues?.get(1)?.let { known.add(it) } }
            val fresh = buildList {
              // known.add returns false for a seen id, which also drops repeats within the import.
              for (message in group) if (known.add(message.id)) add(message)
            }.sortedWith(Comparator { left: ChatMessage, right: ChatMessage -> left.timestamp.compareTo(right.timestamp) })
            if (fresh.isNotEmpty()) {
              // A failed append is swallowed, but the in-memory state is still updated.
              runCatching { store.directory.mkdirs(); store.messageFile(chatId).appendText(fresh.joinToString("") { line: ChatMessage -> store.json.encodeToString(ChatMessage.serializer(), line) + "\n" })
              }
              val current = thread.messages
              // The result is sorted by timestamp and keeps the newest 1,000; for example, 990
              // held plus 20 fresh leaves the last 1,000.
              current.value = (current.value + fresh).sortedWith(Comparator { left: ChatMessage, right: ChatMessage -> left.timestamp.compareTo(right.timestamp) }).takeLast(1_000)
              if (store.activeId == chatId) store.activeMessages.value = thread.messages.value
              // Only the newest incoming fresh message can move seenAt, and only forward.
              val incomingAt = fresh.lastOrNull { !it.outgoing }?.timestamp ?: 0L
              if (incomingAt > thread.seenAt) {
                thread.seenAt = incomingAt
                runCatching { store.seenFile(chatId).writeText(incomingAt.toString()) }
              }
              store.publishSummary(chatId)
              imported += fresh.size
            }
          }
        }
        // Receipts apply only to chats that appear among the imported messages. A file matches
        // when its name, minus the last extension, equals a chat's toFileKey.
        val knownIds = HashSet<String>()
        for (message in messages) knownIds.add(message.chatId)
        val receipts = chatDir.listFiles { _, name: String -> name.endsWith(".receipts.json") }.orEmpty().mapNotNull { file: File -> runCatching { file.nameWithoutExtension to store.json.decodeFromString(ChatFileRecord.serializer(), file.readText()) }.getOrNull() }
        for ((stem, receipt) in receipts.toMap()) knownIds.firstOrNull { MessageStore.toFileKey(it) == stem }?.let { chatId -> store.updateReceipts(chatId, receipt.delivered, receipt.read) }
        val gameFile = File(directory, "games.json").takeIf { it.exists() }
        var games = 0
        gameFile?.let {
          val gameStore = repository.games
          synchronized(gameStore) {
            // An unreadable games file counts as no games.
            val decoded = runCatching { (gameStore.codec as kotlinx.serialization.json.Json).decodeFromString(ListSerializer(GameSession.serializer()), it.readText()) }.getOrElse { emptyList() }
            val additions = decoded.filter { game -> (gameStore.games as kotlinx.coroutines.flow.StateFlow<List<GameSession>>).value.none { it.id == game.id } }
            for (game in additions) gameStore.saveGames(game)
            games = additions.size
          }
        }
        val nameFile = File(directory, "name.txt").takeIf { it.exists() }
        nameFile?.let {
          // The name is trimmed and cut to 40 characters. It is applied only when the current name
          // is blank.
          val name = it.readText().trim().take(40)
          if (name.isNotEmpty() && repository.identityStore.displayName().isBlank()) repository.rename(name)
        }
        // Gives, for example, "3 messages, 1 game"; with nothing added, the empty string becomes
        // null.
        listOfNotNull(imported.takeIf { it > 0 }?.let { "$it message${if (it == 1) "" else "s"}" }, games.takeIf { it > 0 }?.let { "$it game${if (it == 1) "" else "s"}" }).joinToString(", ").ifEmpty { null }
      }
    }
  }
}
