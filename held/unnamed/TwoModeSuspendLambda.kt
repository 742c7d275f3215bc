package unnamed

/** Runs one of the two suspend operations of [target], chosen by [mode]. */
object TwoModeSuspendLambdaSingleton {
    suspend fun run(target: TaskRunner, mode: Byte) {
        when (mode) {
            // Only mode 0 runs runPrimary; every other byte runs runSecondary.
            0.toByte() -> target.runPrimary()
            else -> target.runSecondary()
        }
    }
}
