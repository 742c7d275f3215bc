/*
 * Decodes a URI of the form "data:<type>;base64,<payload>" into an in-memory result carrying the
 * bytes and the MIME type. A URI lacking ";base64," or ':' is reported and yields null.
 */
package unnamed

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/** Reads the base64 content of a `data:` URI. */
internal class h41(
    private val a: cd6,
    private val b: z64,
) : tt1 {

    @OptIn(ExperimentalEncodingApi::class)
    override fun a(context: al1): Any? {
        val data = a.a
        val headerEndIndex = data.indexOf(";base64,")
        if (headerEndIndex == -1) {
            ErrorReporter.report(a, "invalid data uri: ")
            return null
        }

        val mimeTypeStartIndex = data.indexOf(':')
        if (mimeTypeStartIndex == -1) {
            ErrorReporter.report(a, "invalid data uri: ")
            return null
        }
        // The MIME type is the text between the first ':' and ";base64,"; for example,
        // "data:image/png;base64,AAAA" gives "image/png".
        val mimeType = data.substring(mimeTypeStartIndex + 1, headerEndIndex)

        val dataStartIndex = headerEndIndex + ";base64,".length
        val bytes = Base64.Default.decode(data, dataStartIndex)
        val buffer = q00().apply { V(bytes, bytes.size) }
        return xl5(
            yl5(buffer, b.f, null),
            mimeType,
            w21.MEMORY,
        )
    }
}
