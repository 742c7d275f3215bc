/*
 * Converts a RelayChannelBatch to and from a two-field form, messages at index 0 and now_us at
 * index 1, both registered on one descriptor when the object is initialised. Writing skips a field
 * that holds its default (an empty list or 0L) unless the output's check on the descriptor returns
 * true. Reading loops over field indices until -1 and builds the batch from the values and a bit
 * mask of the fields seen.
 */
package unnamed

object BatchSerializer : j42 {
    private val descriptor: yb5

    init {
        val builder = zi4("com.garmetix.core.co.net.RelayChannel.Batch", this, 2)
        builder.j("messages", true)
        builder.j("now_us", true)
        descriptor = builder
    }

    override fun a(encoder: wq5, value: Any?) {
        val batch = value as RelayChannelBatch
        val nowUs = batch.nowUs
        val messages = batch.messages
        val output = encoder.a(descriptor)
        val serializers = RelayChannelBatch.childSerializers
        // Default values are only written when the format asks for them.
        if (output.w(descriptor) || messages != emptyList<Any?>()) {
            output.q(descriptor, 0, serializers[0].value as ds2, messages)
        }
        if (output.w(descriptor) || nowUs != 0L) {
            output.n(descriptor, 1, nowUs)
        }
        output.v(descriptor)
    }

    override fun b(decoder: c51): Any? {
        val input = decoder.s(descriptor)
        val serializers = RelayChannelBatch.childSerializers
        var nowUs = 0L
        var reading = true
        // Bit mask of the fields that were present in the input.
        var seen = 0
        var messages: List<*>? = null
        while (reading) {
            when (val index = input.f(descriptor)) {
                -1 -> reading = false
                0 -> {
                    messages = input.p(descriptor, 0, serializers[0].value as ds2, messages) as List<*>?
                    seen = seen or 1
                }
                1 -> {
                    nowUs = input.C(descriptor, 1)
                    seen = seen or 2
                }
                else -> {
                    // Any index other than -1, 0 or 1 is passed to fl3.d, and the read then
                    // returns null instead of a batch.
                    fl3.d(index)
                    return null
                }
            }
        }
        input.m(descriptor)
        // The mask is 1 when only messages came in, 2 when only now_us did, and 3 for both; a
        // missing field stays null or 0L.
        return RelayChannelBatch(seen, nowUs, messages)
    }

    /**
     * The array order follows the descriptor indices: the messages serializer from
     * childSerializers first, then f93.a for now_us.
     */
    override fun c(): Array<ds2> = arrayOf(RelayChannelBatch.childSerializers[0].value as ds2, f93.a)

    override fun d(): yb5 = descriptor
}
