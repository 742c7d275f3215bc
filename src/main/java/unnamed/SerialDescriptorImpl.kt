/*
 * Describes a serializable class from the names, descriptors, annotations and optional flags
 * collected by an ElementRegistry. These are copied into arrays, so each per-index lookup is a
 * direct array read. Name lookups go through a name-to-index map, tags expose the names as a set,
 * and the descriptor is never nullable or inline. Equality compares names, type parameters, counts
 * and each element's descriptor name and kind; the hash is computed once, on first use.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.SealedSerializationApi::class)

package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.compactArray
import kotlinx.serialization.internal.hashCodeImpl
import kotlinx.serialization.internal.toStringImpl
import kotlinx.serialization.descriptors.SerialKind as AppUtils

internal class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: AppUtils,
    override val elementsCount: Int,
    typeParameterList: List<SerialDescriptor>,
    builder: ElementRegistry,
) : SerialDescriptor, TagProvider {
    override val annotations: List<Annotation> = builder.items

    private val elementNames: HashSet<String> = builder.names.toHashSet()
    private val elementNameArray: Array<String> = builder.names.toTypedArray()
    private val elementDescriptors: Array<SerialDescriptor> = builder.descriptors.compactArray()
    private val elementAnnotations: Array<List<Annotation>> = builder.annotations.toTypedArray()
    private val elementOptional: BooleanArray = builder.optional.toBooleanArray()
    /**
     * associate keeps the last index for a duplicated name; for example, names [a, b, a] map a to
     * 2.
     */
    private val elementIndices: Map<String, Int> =
        elementNameArray.withIndex().associate { it.value to it.index }
    private val typeParameters: Array<SerialDescriptor> = typeParameterList.compactArray()

    override val isNullable: Boolean get() = false

    override val isInline: Boolean get() = false

    override fun tags(): Set<String> = elementNames

    // -3 marks an unknown element name.
    override fun getElementIndex(name: String): Int {
        return elementIndices[name] ?: -3
    }

    override fun getElementName(index: Int): String = elementNameArray[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is SerialDescriptorImpl -> false
        this.serialName != other.serialName -> false
        !typeParameters.contentEquals(other.typeParameters) -> false
        // The counts are checked before the loop so that indexing the other descriptor stays
        // within its count.
        elementsCount != other.elementsCount -> false
        else -> {
            var index = 0
            var ok = true
            // The loop stops at the first element whose descriptor name or kind differs; element
            // names and annotations are not compared.
            while (index < elementsCount && ok) {
                ok =
                    elementDescriptors[index].serialName == other.getElementDescriptor(index)
                        .serialName &&
                        elementDescriptors[index].kind == other.getElementDescriptor(index).kind
                index += 1
            }
            ok
        }
    }

    private val hashLazy: Lazy<Int> = lazy { hashCodeImpl(typeParameters) }

    override fun hashCode(): Int = hashLazy.value

    override fun toString(): String = toStringImpl()
}
