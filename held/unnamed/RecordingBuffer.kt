/*
 * Collects entries that record only a tag; the scope and parent info arguments are ignored.
 */
package unnamed

abstract class RecordingBuffer {
  @JvmField
  val entries: ArrayList<UI> = arrayListOf()

  fun addEntry(tag: Int, scope: Scope2, parentInfo: Any?) {
    entries.add(UI(tag, null, null))
  }

  fun addEntryIfEqual(tag: Int, marker: Any?, scope: Scope2, parentInfo: Any?) {
    if (marker != EntryMarker.VALUE) return
    addEntry(tag, scope, null)
  }
}
