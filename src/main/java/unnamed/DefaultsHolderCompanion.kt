package unnamed

/** The shared instance behind DefaultsHolder.Companion (the Co frame type); its callers use no member yet. */
object DefaultsHolderCompanion
