package unnamed

import kotlin.collections.emptyList

// Container `{...}` descriptor named after JsonObject: a map from string keys to JSON elements.
public object JsonObjectDescriptor : Descriptor {
  override val serialName: String = "kotlinx.serialization.json.JsonObject"

  // Map descriptor with string keys and JSON element values that the element lookups delegate to.
  public val delegate: MapDescriptor

  init {
    BuiltinSerializers.serializer(String.Companion)
    delegate = MapDescriptor(StringSerializer.descriptor, JsonSerializers.element.descriptor)
  }

  override val kind: DescriptorKind
      get() = CollectionKinds.MAP

  /**
   * Two elements, matching the key and value descriptors given to the map delegate.
   */
  override val elementsCount: Int get() = 2

  override val isInline: Boolean get() = false

  override val isNullable: Boolean get() = false

  override val annotations: List<Annotation> get() = emptyList()

  /**
   * Names are the index as text, so index 1 is named "1".
   */
  override fun getElementName(index: Int): String = index.toString()

  override fun getElementIndex(name: String): Int = delegate.getElementIndex(name)

  override fun getElementAnnotations(index: Int): List<Annotation> = delegate.getElementAnnotations(index)

  override fun getElementDescriptor(index: Int): Descriptor = delegate.getElementDescriptor(index)

  /**
   * Always false, whatever the delegate returns.
   */
  override fun isElementOptional(index: Int): Boolean {
    delegate.isElementOptional(index)
    return false
  }
}
