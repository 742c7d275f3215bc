/*
 * Turns a stream of version arrays into sets of changed key names, keeping the previous array in a
 * shared ObjectRef between emissions.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class ChangedKeysFilter(
    private val previousRef: Ref.ObjectRef<IntArray?>,
    private val downstream: FlowCollector<Set<String?>>,
    private val keys: Array<String>,
    private val indices: IntArray
): FlowCollector<IntArray> {
    // The first emission reports every key; later ones only the keys whose version changed.
    override suspend fun emit(value: IntArray) {
        val prev = previousRef.element
        if (prev == null) {
            downstream.emit(keys.toSet())
        } else {
            val changedKeys = mutableListOf<String>()
            for (i in keys.indices) {
                val key = keys[i]
                val prevVersion = checkNotNull(previousRef.element)
                // Each key's version sits at its own index. With keys [a,b], indices [0,2], prev
                // [1,1,1] and value [1,1,2], only b is reported.
                val index = indices[i]
                if (prevVersion[index] != value[index]) {
                    changedKeys.add(key)
                }
            }
            // If no tracked version differs, nothing is emitted.
            if (!changedKeys.isEmpty()) {
                downstream.emit(changedKeys.toSet())
            }
        }
        // Stored after emitting, so the next call compares against this array.
        previousRef.element = value
    }

}
