/*
 * Presents a JSON object to kotlinx.serialization as a map of string keys to JSON elements: kind
 * is MAP, element names are indices as text, and index, annotation and descriptor lookups go to a
 * map descriptor built once in init.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.ExperimentalSerializationApi::class, kotlinx.serialization.SealedSerializationApi::class)
package unnamed

import kotlin.collections.emptyList
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor as Descriptor
import kotlinx.serialization.descriptors.SerialKind as DescriptorKind
import kotlinx.serialization.descriptors.StructureKind as CollectionKinds
import kotlinx.serialization.internal.LinkedHashMapClassDesc as MapDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonElementSerializer

// Container `{...}` descriptor named after JsonObject: a map from string keys to JSON elements.
public object JsonObjectDescriptor : Descriptor {
  override val serialName: String = "kotlinx.serialization.json.JsonObject"

  // Map descriptor with string keys and JSON element values that the element lookups delegate to.
  public val delegate: MapDescriptor

  init {
    String.serializer()
    // Pairs the String descriptor for keys with the JsonElement descriptor for values.
    delegate = MapDescriptor(StringSerializer.descriptor, JsonElementSerializer.descriptor)
  }

  override val kind: DescriptorKind
      get() = CollectionKinds.MAP

  /**
   * Fixed at two, a key and a value, however many entries the object holds.
   */
  override val elementsCount: Int get() = 2

  override val isInline: Boolean get() = false

  override val isNullable: Boolean get() = false

  override val annotations: List<Annotation> get() = emptyList()

  /**
   * Names are decimal indices, so index 1 is named "1".
   */
  override fun getElementName(index: Int): String = index.toString()

  override fun getElementIndex(name: String): Int = delegate.getElementIndex(name)

  override fun getElementAnnotations(index: Int): List<Annotation> = delegate.getElementAnnotations(index)

  override fun getElementDescriptor(index: Int): Descriptor = delegate.getElementDescriptor(index)

  /**
   * Every element is reported as required, whatever the delegate answers.
   */
  override fun isElementOptional(index: Int): Boolean {
    delegate.isElementOptional(index)
    return false
  }
}
