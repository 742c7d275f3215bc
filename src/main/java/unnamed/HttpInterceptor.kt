package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/** DEFAULT names the app to servers on requests that carry no User-Agent of their own. */
class HttpInterceptor private constructor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("User-Agent", userAgent).build())
    }

    companion object {
        @JvmField
        val DEFAULT = HttpInterceptor("Dyla")
    }
}
