/*
 * Three callbacks bound to one text node, selected by type. Code 0 rebuilds a layout result from
 * the node's layout cache and appends it to a list. Code 1 replaces the substituted text shown in
 * place of the node's own text, and code 2 toggles whether that substitution is shown. Codes 1 and
 * 2 then invalidate the node's semantics, measurement and drawing so all three are recomputed, and
 * each code returns a Boolean.
 */
package unnamed

class TextEditLambda (
    val node: SimpleTextNode,
    val type: Byte
): (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (type.toInt()) {
            0 -> {
                p1 as MutableList<Any?>
                val layoutCache = node.layoutCache()
                val style = TextStyleSpec.copy(node.style, ColorValues.unspecified, 0L, null, 0L, 0, 0L, 16777214)
                val layoutDirection = layoutCache.layoutDirection
                // A result is produced only when the cache holds a layout direction, a density, a
                // paragraph and paragraph intrinsics. If any of them is missing, the result is
                // null and the list is left unchanged.
                val layoutResult: LayoutResult? = if (layoutDirection != null) {
                    val density = layoutCache.density
                    if (density != null) {
                        val annotatedText = AnnotatedText(layoutCache.text)
                        if (layoutCache.paragraph != null && layoutCache.paragraphIntrinsics != null) {
                            // Keeps only the maximum dimensions of the previous constraints.
                            val constraints = layoutCache.prevConstraints and 0x1fffffffcL.inv()
                            // The result is built fresh from the cached settings and the copied
                            // style, and it reuses the cache's stored layout size.
                            LayoutResult(
                                LayoutInput(
                                    annotatedText,
                                    style,
                                    emptyList<Any?>(),
                                    layoutCache.maxLines,
                                    layoutCache.softWrap,
                                    layoutCache.overflow,
                                    density,
                                    layoutDirection,
                                    layoutCache.fontResolver,
                                    constraints
                                ),
                                MultiParagraphLayout(
                                    ParagraphIntrinsicsSet(
                                        annotatedText,
                                        density,
                                        layoutCache.fontResolver,
                                        style,
                                        emptyList<Any?>(),
                                        layoutCache.softWrap
                                    ), constraints, layoutCache.maxLines, layoutCache.overflow
                                ),
                                layoutCache.layoutSize
                            )
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
                layoutResult?.apply {
                    p1.add(this)
                }
                // true tells the caller that a result was appended.
                return layoutResult != null
            }
            1 -> {
                p1 as AnnotatedText
                val text = p1.text
                val substitution = node.substitution
                if (substitution != null) {
                    // When the text equals the current substitution, nothing is updated, but the
                    // invalidations below still run and true is returned.
                    if (text != substitution.substitutedText()) {
                        substitution.setSubstitutedText(text)
                        val layoutCache = substitution.layoutCache()
                        if (layoutCache != null) {
                            layoutCache.text = text
                            layoutCache.style = node.style
                            layoutCache.fontResolver = node.fontResolver
                            layoutCache.overflow = node.overflow
                            layoutCache.softWrap = node.softWrap
                            layoutCache.maxLines = node.maxLines
                            layoutCache.minLines = node.minLines
                            // Shifts the previous state bits up two places and sets bit 1; for
                            // example, 0b01 becomes 0b110.
                            layoutCache.stateBits = (layoutCache.stateBits shl 2) or 2L
                            layoutCache.markDirty()
                        }
                    }
                } else {
                    // On the first substitution, the node's original text is kept next to the new
                    // text, and the substitution gets its own layout cache.
                    node.substitution = TextSubstitution(
                        node.text,
                        text
                    ).apply {
                        setLayoutCache(
                            TextLayoutCache(
                                text,
                                node.style,
                                node.fontResolver,
                                node.overflow,
                                node.softWrap,
                                node.maxLines,
                                node.minLines
                            ).apply {
                                // The new cache takes its density from the node's main layout
                                // cache.
                                setDensity(node.layoutCache().density)
                            }
                        )
                    }
                }

                SemanticsInvalidation.invalidateSemantics(node)
                MeasureInvalidation.invalidateMeasurement(node)
                DrawInvalidation.invalidateDraw(node)
                return true
            }
            else -> {
                p1 as Boolean
                // Without a substitution, nothing is toggled or invalidated, and false is
                // returned.
                node.substitution?.let {
                    it.setShowingSubstitution(p1)
                    SemanticsInvalidation.invalidateSemantics(node)
                    MeasureInvalidation.invalidateMeasurement(node)
                    DrawInvalidation.invalidateDraw(node)
                    return true
                }
                return false
            }
        }
    }
}
