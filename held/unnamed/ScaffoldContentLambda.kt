/*
 * Emits a column layout node holding an optional bottom bar, an optional top bar and a nested box
 * that provides the main content. Each node is created on first composition or reused afterwards,
 * then given its measure policy, composition locals, key hash and materialized modifier through
 * the updater calls. Each optional slot sits in a replace group whose key depends on whether the
 * slot is null, and is wrapped in a remembered lambda handed to StyledContent.provide with a
 * resolved text style. Every startReusableNode is matched by an end(true) at the bottom.
 */
package unnamed

internal class ScaffoldContentLambda(
    val `$bottomBar`: ((Composer?, Int) -> Unit)?,
    val `$topBar`: ((Composer?, Int) -> Unit)?,
    `$topBarOffset`: Long,
    val `$bottomBarHeight`: Long,
    val `$totalHeight`: Long,
    val `$contentColor`: Long,
    val `$uiState`: ActionWrapper,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        // Composition runs only when bit 0 of p2 is set or the low two bits are not 2; otherwise
        // the group is skipped.
        if (p1.shouldExecute(p2 and 0x1, (p2 and 0x3) != 0x2)) {
            // Outer column node holding the optional slots and the content box
            val columnModifier = ModifierOps.then(EmptyModifier.INSTANCE, SlotModifier.INSTANCE)
            val columnPolicy = ColumnPolicies.measurePolicy(
                Arrangements.VERTICAL,
                LayoutConstants.COLUMN_ALIGNMENT,
                p1,
                0,
            )
            val columnKeyHash = CompositionKeys.currentKeyHash(p1)
            val columnLocals = p1.currentLocalMap()
            val columnMaterialized = ComposeHelpers.materializeModifier(p1, columnModifier)
            // Outside insertion the existing node is reused, so the settings below update it in
            // place rather than building a new one.
            p1.startReusableNode()
            val inserting = p1.inserting
            val constructor = LayoutNode.CONSTRUCTOR
            if (inserting) {
                p1.createNode(constructor)
            } else {
                p1.useNode()
            }
            val setMeasurePolicy = LayoutConstants.SET_MEASURE_POLICY
            Updater.set(p1, columnPolicy, setMeasurePolicy)
            val setLocalMap = LayoutConstants.SET_LOCAL_MAP
            Updater.set(p1, columnLocals, setLocalMap)
            val setKeyHash = LayoutConstants.SET_KEY_HASH
            // The key hash is written only when inserting or when the remembered value differs,
            // which avoids a write on every recomposition.
            if (p1.inserting || p1.rememberedValue() != columnKeyHash) {
                ComposeUtil.applyKeyHash(columnKeyHash, p1, columnKeyHash, setKeyHash)
            }
            val setModifier = LayoutConstants.SET_MODIFIER
            Updater.set(p1, columnMaterialized, setModifier)
            p1.startReplaceGroup(346092326)
            p1.end(false)
            val bottomBar = `$bottomBar`
            // Null and present slots open groups with different keys, so switching between them
            // replaces the group instead of reusing its slots.
            if (bottomBar == null) {
                p1.startReplaceGroup(346396529)
            } else {
                p1.startReplaceGroup(346396530)
                val style = TextStyles.resolve(StyleTokens.BOTTOM_BAR, p1)
                val content = ComposeHelpers.rememberLambda(
                    71284337,
                    { composer: Composer, _: Int -> bottomBar.invoke(composer, 0) },
                    p1,
                )
                // The bottom bar is provided with the bottom bar height value and the resolved
                // bottom-bar style.
                StyledContent.provide(`$bottomBarHeight`, style, content, p1, 384)
            }
            p1.end(false)
            val topBar = `$topBar`
            if (topBar == null) {
                p1.startReplaceGroup(347174009)
            } else {
                p1.startReplaceGroup(347174010)
                val style = TextStyles.resolve(StyleTokens.TOP_BAR, p1)
                val content = ComposeHelpers.rememberLambda(
                    705583346,
                    { composer: Composer, _: Int -> topBar.invoke(composer, 0) },
                    p1,
                )
                // The top bar receives the total height value rather than a top-bar-specific one.
                StyledContent.provide(`$totalHeight`, style, content, p1, 384)
            }
            p1.end(false)
            // Box node holding the main content
            val boxModifier = AlignedModifier(LayoutConstants.SLOT_ALIGNMENT)
            val boxPolicy = BoxPolicies.measurePolicy(LayoutConstants.CONTENT_ALIGNMENT, false)
            val boxKeyHash = CompositionKeys.currentKeyHash(p1)
            val boxLocals = p1.currentLocalMap()
            val boxMaterialized = ComposeHelpers.materializeModifier(p1, boxModifier)
            // The column node is still open here, so this box becomes its last child, after both
            // bars.
            p1.startReusableNode()
            if (p1.inserting) {
                p1.createNode(constructor)
            } else {
                p1.useNode()
            }
            Updater.set(p1, boxPolicy, setMeasurePolicy)
            Updater.set(p1, boxLocals, setLocalMap)
            if (p1.inserting || p1.rememberedValue() != boxKeyHash) {
                ComposeUtil.applyKeyHash(boxKeyHash, p1, boxKeyHash, setKeyHash)
            }
            Updater.set(p1, boxMaterialized, setModifier)
            val bodyStyle = TextStyles.resolve(StyleTokens.BODY, p1)
            // The UI state object is passed as the composable content, with the content color and
            // body style.
            StyledContent.provide(`$contentColor`, bodyStyle, `$uiState`, p1, 0)
            // The first end closes the box node and the second closes the column.
            p1.end(true)
            p1.end(true)
        } else {
            p1.skipToGroupEnd()
        }
    }
}
