package unnamed

/** a failure, with its message */
data class FailedResult(val message: String) : UpdateStatus {
    /**
     * prints as Failed(...), not under the class name FailedResult.
     */
    override fun toString(): String = "Failed(message=$message)"
}
