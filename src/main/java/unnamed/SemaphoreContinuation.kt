package unnamed

class SemaphoreContinuation(private val owner: BitmapDecoder) {
    suspend fun run(): Any? = owner.decode()
}
