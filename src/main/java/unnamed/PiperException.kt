package unnamed

/** The Piper (VITS) voice could not speak; [reason] is shown to the user. */
class PiperException(val reason: String) : Exception(reason)
