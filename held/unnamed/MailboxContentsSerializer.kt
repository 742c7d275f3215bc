/*
 * Converts MailboxContents to and from an encoded form through one descriptor with four elements:
 * offer and answer as nullable strings, knocks and items as lists. When writing, a field is
 * skipped if it holds its default (null or an empty list), unless the output's check on the
 * descriptor returns true. When reading, the code loops over element indices until -1 and records
 * each field it read in a bit mask. It then passes the mask and the values to the MailboxContents
 * constructor.
 */
package unnamed

object MailboxContentsSerializer : j42 {
    private val descriptor: yb5 = zi4(
        "com.garmetix.core.co.pairing.MailboxApi.Contents",
        this,
        4,
    ).apply {
        // Registration order sets the element indices used below: offer 0, answer 1, knocks 2,
        // items 3.
        j("offer", true)
        j("answer", true)
        j("knocks", true)
        j("items", true)
    }

    override fun a(encoder: wq5, value: Any?) {
        val contents = value as MailboxContents
        val items: List<*> = contents.items
        val knocks: List<*> = contents.knocks
        val answer: String? = contents.answer
        val offer: String? = contents.offer
        val desc: yb5 = MailboxContentsSerializer.descriptor
        val output: wq5 = encoder.a(desc)
        val serializers: Array<Lazy<*>> = MailboxContents.childSerializers
        if (output.w(desc) || offer != null) {
            output.p(desc, 0, hr5.a, offer)
        }
        if (output.w(desc) || answer != null) {
            output.p(desc, 1, hr5.a, answer)
        }
        // List equality compares contents, so any empty list counts as the default and is skipped,
        // not only the emptyList instance.
        if (output.w(desc) || knocks != emptyList<Any?>()) {
            output.q(
                desc, 2, serializers[2].value as ds2, knocks,
            )
        }
        if (output.w(desc) || items != emptyList<Any?>()) {
            output.q(
                desc, 3, serializers[3].value as ds2, items,
            )
        }
        output.v(desc)
    }

    override fun b(decoder: c51): Any? {
        val desc: yb5 = descriptor
        val input: du0 = decoder.s(desc)
        val serializers: Array<Lazy<*>> = MailboxContents.childSerializers
        var flag = true
        // Bits 1, 2, 4 and 8 mark offer, answer, knocks and items; for example, reading only offer
        // and items gives 1 or 8 = 9.
        var seen = 0
        var offer: String? = null
        var answer: String? = null
        var knocks: List<*>? = null
        var items: List<*>? = null
        while (flag) {
            val index: Int = input.f(desc)
            when (index) {
                -1 -> {
                    flag = false
                }

                0 -> {
                    offer = input.w(
                        desc, 0, hr5.a, offer,
                    ) as String?
                    seen = seen or 1
                }

                1 -> {
                    answer = input.w(desc, 1, hr5.a, answer) as String?
                    seen = seen or 2
                }

                2 -> {
                    knocks = input.p(
                        desc, 2, serializers[2].value as ds2, knocks,
                    ) as List<*>?
                    seen = seen or 4
                }

                3 -> {
                    items = input.p(
                        desc, 3, serializers[3].value as ds2, items,
                    ) as List<*>?
                    seen = seen or 8
                }

                else -> {
                    // An index outside 0..3 is passed to fl3.d, and decoding yields null instead
                    // of an object.
                    fl3.d(index)
                    return null
                }
            }
        }
        // This is reached only after index -1 ends the loop; any field that was never read stays
        // null in the constructor call.
        input.m(desc)
        return MailboxContents(
            seen,
            offer,
            answer,
            knocks,
            items,
        )
    }

    override fun c(): Array<ds2> {
        val serializers: Array<Lazy<*>> = MailboxContents.childSerializers
        val stringSerializer = hr5.a
        return arrayOf<ds2>(
            e10.a(stringSerializer),
            e10.a(stringSerializer),
            serializers[2].value as ds2,
            serializers[3].value as ds2,
        )
    }

    override fun d(): yb5 = descriptor
}
