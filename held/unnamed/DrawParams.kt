package unnamed

/**
 * Every field is var, so one instance can be updated in place.
 */
public data class DrawParams(
    public var density: Measurable,
    public var layoutDirection: LayoutDirection,
    public var canvas: Canvas2,
    public var size: Size,
)
