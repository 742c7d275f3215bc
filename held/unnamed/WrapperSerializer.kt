/*
 * Encodes MapWrapper as a string-keyed map whose values go through AnySerializer, with reading and
 * writing building the same StringMapSerializer.
 */
package unnamed

object WrapperSerializer : ValueSerializer<MapWrapper> {
    override val descriptor: ValueDescriptor = MapWrapperDescriptor

    override fun write(encoder: ValueEncoder, value: MapWrapper) {
        val wrapper = value
        // The results of these calls and the locals below are never used; only mapSerializer does
        // the work.
        MediaUtils.asJsonEncoder(encoder)
        BuiltinSerializers.serializer(String.Companion)
        val stringSerializer = StringSerializer2
        val elementSerializer = AnySerializer
        val mapSerializer = StringMapSerializer(elementSerializer)
        mapSerializer.write(encoder, wrapper)
    }

    override fun read(decoder: ValueDecoder): MapWrapper {
        MediaUtils.asJsonDecoder(decoder)
        BuiltinSerializers.serializer(String.Companion)
        val stringSerializer = StringSerializer2
        val elementSerializer = AnySerializer
        val mapSerializer = StringMapSerializer(elementSerializer)
        // The decoded value is cast to Map<*, *> before wrapping.
        return MapWrapper(mapSerializer.read(decoder) as Map<*, *>)
    }
}
