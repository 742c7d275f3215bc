package unnamed

/** Link task 7, launched once the hellos are exchanged: takes on the name the friend sent. */
class SuspendTaskLambda(private val kind: Int, private val link: CoLink) {
    suspend operator fun invoke() {
        check(kind == 7) { "unknown link task $kind" }
        link.applyHelloName()
    }
}
