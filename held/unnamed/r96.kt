package unnamed

object r96 : ds2<UShort> {
    @JvmField
    val inlineType = MediaUtil.inlineOf(ShortValueSerializer.instance, "kotlin.UShort")

    /**
     * Writes the UShort's raw 16 bits, so 65535 is written as -1 and decoded back to 65535.
     */
    override fun a(encoder: wq5, value: UShort) {
        val value = value.toShort()
        encoder.i(inlineType).s(value)
    }

    override fun b(decoder: c51): UShort {
        return decoder.o(inlineType).A().toUShort()
    }

    override fun d(): yb5 {
        return inlineType
    }
}
