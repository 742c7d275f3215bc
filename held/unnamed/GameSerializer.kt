/*
 * Serializes and deserializes Game as six named elements: id, kind and action are strings that are
 * always written, while seed, moves and at are the three registered with true and may be left out.
 * Decoding reads element indices until -1. It stores each value and sets one bit per field in a
 * mask, which the Game constructor receives along with the values. Encoding writes the three
 * strings, then writes each optional field only when w(descriptor) returns true or the value
 * differs from its default of 0 or an empty list.
 */
package unnamed

internal object GameSerializer : j42<Game> {
  private val descriptor = PluginDescriptorBuilder("game", GameSerializer, 6).apply {
    addElement("id", false)
    addElement("kind", false)
    addElement("action", false)
    addElement("seed", true)
    addElement("moves", true)
    addElement("at", true)
  }

  /**
   * The order matches element indices 0 to 5, and moves takes the lazy entry at index 4 of
   * Game.serializers.
   */
  override fun c(): Array<ds2<*>> = arrayOf(
    StringSerializer2,
    StringSerializer2,
    StringSerializer2,
    f93,
    Game.serializers[4].value,
    f93,
  )

  override fun b(decoder: c51): Game {
    val descriptor = descriptor
    val compositeDecoder = decoder.s(descriptor)
    val lazySerializers = Game.serializers
    // Bits 1, 2, 4, 8, 16 and 32 track indices 0 to 5, so reading id, kind, action and at gives
    // 1|2|4|32 = 39.
    var mask = 0
    var id: String? = null
    var kind: String? = null
    var action: String? = null
    var moves: List<Any?>? = null
    var seed = 0L
    var at = 0L
    var remaining = true

    while (remaining) {
      val index = compositeDecoder.f(descriptor)
      when (index) {
        -1 -> remaining = false
        0 -> {
          id = compositeDecoder.j(descriptor, 0)
          mask = mask or 1
        }
        1 -> {
          kind = compositeDecoder.j(descriptor, 1)
          mask = mask or 2
        }
        2 -> {
          action = compositeDecoder.j(descriptor, 2)
          mask = mask or 4
        }
        3 -> {
          seed = compositeDecoder.C(descriptor, 3)
          mask = mask or 8
        }
        4 -> {
          // The earlier moves value is passed back in, so a repeated index 4 hands the previous
          // list to p.
          moves = compositeDecoder.p(descriptor, 4, lazySerializers[4].value, moves)
          mask = mask or 16
        }
        5 -> {
          at = compositeDecoder.C(descriptor, 5)
          mask = mask or 32
        }
        else -> ErrorThrowers.throwUnknownField(index)
      }
    }

    compositeDecoder.m(descriptor)
    // The mask tells the constructor which fields were read and which take their defaults.
    return Game(mask, id, kind, action, seed, moves, at)
  }

  override fun a(encoder: wq5, value: Game) {
    val descriptor = descriptor
    val compositeEncoder = encoder.a(descriptor)
    val lazySerializers = Game.serializers
    compositeEncoder.u(descriptor, 0, value.id)
    compositeEncoder.u(descriptor, 1, value.kind)
    compositeEncoder.u(descriptor, 2, value.action)

    if (compositeEncoder.w(descriptor) || value.seed != 0L) {
      compositeEncoder.n(descriptor, 3, value.seed)
    }
    // The comparison is structural, so any empty list counts as the default and is skipped.
    if (compositeEncoder.w(descriptor) || value.moves != emptyList<Any?>()) {
      compositeEncoder.q(
        descriptor,
        4,
        lazySerializers[4].value,
        value.moves,
      )
    }
    if (compositeEncoder.w(descriptor) || value.at != 0L) {
      compositeEncoder.n(descriptor, 5, value.at)
    }

    compositeEncoder.v(descriptor)
  }

  override fun d(): yb5 = descriptor
}
