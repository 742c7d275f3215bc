/*
 * A configuration with a single color, taken from ColorValues.defaultColor when the object is
 * built, which is the only value that equals, hashCode and toString use.
 */
package unnamed

/**
 * 默认 RippleConfiguration 的配置。
 */
class RippleConfiguration {
    /** 水波纹颜色 */
    val color: ULong = ColorValues.defaultColor

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RippleConfiguration) return false

        if (this.color != other.color) return false

        return true
    }

    override fun hashCode(): Int {
        return color.hashCode() * 31
    }

    override fun toString(): String {
        // rippleAlpha is always written as null, since the class has no such field.
        return "RippleConfiguration(color=${ColorValues.describe(color)}, rippleAlpha=null)"
    }
}
