/*
 * Fills an ElementRegistry with a descriptor layout: kind 0 registers a string "type" element and
 * a nested "value" descriptor, whose builder uses kind 1 to register one element per entry of
 * owner.serializers.
 */
package unnamed

import kotlin.jvm.internal.StringCompanionObject

class SealedSchemaBuilder(
  private val owner: SealedClassInfo,
  private val kind: Byte) : (ElementRegistry) -> Unit {

  override fun invoke(registry: ElementRegistry) {
    when (kind) {
      0.toByte() -> {
        registry.register("type", BuiltinSerializers.serializer(StringCompanionObject).descriptor)
        registry.register(
          "value",
          SealedDescriptorFactory.build(
            "kotlinx.serialization.Sealed<${owner.kClass.simpleName}>",
            SealedTypeNames.names,
            arrayOf(),
            SealedSchemaBuilder(owner, 1)))
        // Annotations are attached only at kind 0, the outer layout.
        registry.items = owner.annotations }
      else -> {
        for ((name, serializer) in owner.serializers) {
          registry.register(name, serializer.descriptor) } } } } }
