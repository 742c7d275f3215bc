/*
 * Converts GameSession values to and from any kotlinx.serialization format by walking a
 * ten-element class descriptor in a fixed index order. serialize writes elements 0 to 9 in turn
 * and leaves out moves, updatedAt and resigned when they hold their default values, unless the
 * format asks for defaults. deserialize accepts elements in whatever order the decoder yields them
 * and records each one seen in a bit mask. It then passes the values and the mask to the
 * GameSession constructor. The status and moves serializers come from slots 5 and 6 of
 * GameSession.$childSerializers and are shared by the descriptor, both directions and
 * childSerializers.
 */
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
public object GameSessionSerializer : GeneratedSerializer<GameSession> {
  /**
   * The order of elements here fixes the index used by every encode and decode call below, so
   * inserting or reordering one means renumbering all of them.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.garmetix.core.co.games.GameSession") {
    element("id", String.serializer().descriptor)
    element("kind", String.serializer().descriptor)
    element("friendId", String.serializer().descriptor)
    element("me", Int.serializer().descriptor)
    element("seed", Long.serializer().descriptor)
    // Slots 5 and 6 of $childSerializers must stay aligned with the status and moves element
    // positions, because each direction reads them by these same indices.
    element("status", GameSession.`$childSerializers`[5].value.descriptor)
    element("moves", GameSession.`$childSerializers`[6].value.descriptor, isOptional = true)
    element("createdAt", Long.serializer().descriptor)
    // Optional elements may be missing from the input; deserialize then keeps the placeholder
    // value, and only the mask shows the element was absent.
    element("updatedAt", Long.serializer().descriptor, isOptional = true)
    element("resigned", Int.serializer().nullable.descriptor, isOptional = true)
  }

  override fun serialize(encoder: Encoder, `value`: GameSession) {
    val composite = encoder.beginStructure(descriptor)
    val `$fields` = GameSession.`$childSerializers`
    composite.encodeStringElement(descriptor, 0, value.id)
    composite.encodeStringElement(descriptor, 1, value.kind)
    composite.encodeStringElement(descriptor, 2, value.friendId)
    composite.encodeIntElement(descriptor, 3, value.me)
    composite.encodeLongElement(descriptor, 4, value.seed)
    composite.encodeSerializableElement(descriptor, 5, `$fields`[5].value as
        SerializationStrategy<GameStatus>, value.status)
    // An empty moves list is skipped unless defaults are forced, so an empty list normally
    // produces no moves entry at all.
    if (composite.shouldEncodeElementDefault(descriptor, 6) || value.moves != emptyList<Move>()) {
      composite.encodeSerializableElement(descriptor, 6, `$fields`[6].value as
          SerializationStrategy<List<Move>>, value.moves)
    }
    composite.encodeLongElement(descriptor, 7, value.createdAt)
    // updatedAt counts as default when it equals createdAt: 1000 and 1000 omits element 8, while
    // 1000 and 1500 writes it.
    if (composite.shouldEncodeElementDefault(descriptor, 8) || value.updatedAt != value.createdAt)
        {
      composite.encodeLongElement(descriptor, 8, value.updatedAt)
    }
    // A nullable serializer is used so that a null resigned can still be written when the format
    // forces defaults.
    if (composite.shouldEncodeElementDefault(descriptor, 9) || value.resigned != null) {
      composite.encodeNullableSerializableElement(descriptor, 9, Int.serializer(), value.resigned)
    }
    composite.endStructure(descriptor)
  }

  override fun deserialize(decoder: Decoder): GameSession {
    var `input`: CompositeDecoder
    val `$fields`: Array<Lazy<KSerializer<*>>>
    // one bit per element that was present in the input
    var bitMask = 0
    input = decoder.beginStructure(descriptor)
    `$fields` = GameSession.`$childSerializers`
    // These placeholders stay null or zero unless their element arrives, so constructing from them
    // relies on the mask.
    var id: String? = null
    var kind: String? = null
    var friendId: String? = null
    var me: Int = 0
    var seed: Long = 0L
    var status: GameStatus? = null
    var moves: List<Move>? = null
    var createdAt: Long = 0L
    var updatedAt: Long = 0L
    var resigned: Int? = null
    var loop = true
    while (loop) {
      // If an index repeats, the later value replaces the earlier one; any index outside 0 to 9
      // aborts with SerializationException.
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> loop = false
        0 -> {
          id = input.decodeStringElement(descriptor, 0)
          bitMask = bitMask or 0x1
        }
        1 -> {
          kind = input.decodeStringElement(descriptor, 1)
          bitMask = bitMask or 0x2
        }
        2 -> {
          friendId = input.decodeStringElement(descriptor, 2)
          bitMask = bitMask or 0x4
        }
        3 -> {
          me = input.decodeIntElement(descriptor, 3)
          bitMask = bitMask or 0x8
        }
        4 -> {
          seed = input.decodeLongElement(descriptor, 4)
          bitMask = bitMask or 0x10
        }
        5 -> {
          // The value decoded so far is passed as the previous value, so a repeated status element
          // is decoded against it.
          status = input.decodeSerializableElement(descriptor, 5, `$fields`[5].value as
              DeserializationStrategy<GameStatus>, status)
          bitMask = bitMask or 0x20
        }
        6 -> {
          moves = input.decodeSerializableElement(descriptor, 6, `$fields`[6].value as
              DeserializationStrategy<List<Move>>, moves)
          bitMask = bitMask or 0x40
        }
        7 -> {
          createdAt = input.decodeLongElement(descriptor, 7)
          bitMask = bitMask or 0x80
        }
        8 -> {
          updatedAt = input.decodeLongElement(descriptor, 8)
          bitMask = bitMask or 0x100
        }
        9 -> {
          resigned = input.decodeNullableSerializableElement(descriptor, 9, Int.serializer(), resigned)
          // Bit 0x200 is set even when the decoded value is null, so the mask tells an explicit
          // null apart from absence.
          bitMask = bitMask or 0x200
        }
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    input.endStructure(descriptor)
    // For example, an input holding only elements 0 to 5 and 7 yields seenMask 0xBF (0x3F plus
    // 0x80).
    return GameSession(
        seenMask = bitMask,
        id = id,
        kind = kind,
        friendId = friendId,
        me = me,
        seed = seed,
        status = status,
        moves = moves,
        createdAt = createdAt,
        updatedAt = updatedAt,
        resigned = resigned
    )
  }

  /**
   * Returns the per-element serializers in descriptor order, reusing the shared lazy entries for
   * status and moves and a nullable Int for resigned.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    val `$fields` = GameSession.`$childSerializers`
    return arrayOf(
        String.serializer()
        ,String.serializer()
        ,String.serializer()
        ,Int.serializer()
        ,Long.serializer()
        ,`$fields`[5].value as KSerializer<Any?>
        ,`$fields`[6].value as KSerializer<Any?>
        ,Long.serializer()
        ,Long.serializer()
        ,Int.serializer().nullable
        ,
        )
  }

}
