/*
 * Draws a vector path with an optional fill and stroke, trimmed to a fraction of its length. draw
 * rebuilds sourcePath from pathData when pathDirty is set. updateRenderPath then sets renderPath,
 * which is sourcePath itself when untrimmed or a separate path holding the trimmed segments. The
 * stroke style is cached until strokeDirty is set.
 */
package unnamed

import android.graphics.Path

class TrimmedPathNode : VectorNode() {
  private val sourcePath = PathFactory.create()
  private var renderPath: PathHolder = sourcePath
  private var trimPath: PathHolder? = null
  private val measure by
    lazy(LazyThreadSafetyMode.NONE, PathMeasureFactory(7))
  var pathData: List<Any> = EmptyPathData.empty
  var fillBrush: Brush? = null
  var strokeBrush: Brush? = null
  var fillAlpha = 1f
  var strokeAlpha = 1f
  var strokeWidth = 0f
  var strokeMiter = 4f
  var strokeCap = 0
  var strokeJoin = 0
  var trimStart = 0f
  var trimEnd = 1f
  var trimOffset = 0f
  var pathDirty = true
  var strokeDirty = true
  var needsRebuild = false
  var strokeStyle: StrokeStyle? = null

  override fun draw(drawScope: DrawScope2) {
    if (pathDirty) {
      PathDataUtils.buildPath(pathData, sourcePath)
      updateRenderPath()
    } else if (needsRebuild) {
      updateRenderPath()
    }
    pathDirty = false
    needsRebuild = false
    fillBrush?.let { drawScope.drawPath(renderPath, it, fillAlpha) }
    strokeBrush?.let { brush ->
      val style =
        strokeStyle?.takeIf { !strokeDirty }
          ?: StrokeStyle(strokeWidth, strokeMiter, strokeCap, strokeJoin)
            .also { strokeStyle = it }
      strokeDirty = false
      drawScope.drawPath(renderPath, brush, strokeAlpha, style)
    }
  }

  fun updateRenderPath() {
    val source = sourcePath
    // The full range shares sourcePath, so no copying or measuring is needed.
    if (trimStart == 0f && trimEnd == 1f) {
      renderPath = source
      return
    }
    // Later rebuilds reuse the separate path and keep its fill type across the rewind.
    if (renderPath == sourcePath) {
      renderPath = PathFactory.create()
    } else {
      val even = renderPath.path.fillType == Path.FillType.EVEN_ODD
      renderPath.path.rewind()
      renderPath.path.fillType =
        if (even) Path.FillType.EVEN_ODD else Path.FillType.WINDING
    }
    measure.pathMeasure.setPath(source.path, false)
    val length = measure.pathMeasure.length
    // The offset shifts both ends, which wrap with % 1. For example, trimStart 0.5, trimEnd 0.9
    // and offset 0.2 on length 100 give start 70 and end about 10.
    val start = (trimStart + trimOffset) % 1f * length
    val end = (trimEnd + trimOffset) % 1f * length
    // A wrapped range is drawn as two pieces, start to length and then 0 to end, each built in
    // trimPath.
    if (start > end) {
      val trim = trimPath ?: PathFactory.create().also { trimPath = it }
      trim.reset()
      measure.getSegment(start, length, trim)
      PathHolder.addPath(renderPath, trim)
      trim.reset()
      measure.getSegment(0f, end, trim)
      PathHolder.addPath(renderPath, trim)
    } else {
      measure.getSegment(start, end, renderPath)
    }
  }

  override fun toString(): String = sourcePath.toString()
}
