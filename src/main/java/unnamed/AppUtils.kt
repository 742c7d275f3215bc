package unnamed

/** Shared helpers (members as their callers use them): how a transition type is rendered. */
object AppUtils {
    @JvmStatic fun usesBassSwap(type: TransitionType): Boolean = type == TransitionType.RollingBlend
    @JvmStatic fun isCurvedFade(type: TransitionType): Boolean = type == TransitionType.FadeThrough
}
