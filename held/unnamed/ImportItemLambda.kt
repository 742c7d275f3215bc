/*
 * Holds the captured arguments for one of three composable bodies and runs that body when invoked
 * with a Composer. The constructor picks the body by setting kind: 0 is a session row, 1 is an
 * import-progress card, 2 is a city row. invoke dispatches on kind. Kinds 0 and 2 only forward
 * their fields to SessionViews.sessionRow or CityViews.cityRow. Kind 1 emits a column holding a
 * row (icon box, status text, percent badge, cancel button) and, when selected, a progress track.
 * The same five fields hold different types per constructor, so each body's casts only hold for
 * the constructor that set its kind.
 */
package unnamed

import com.garmetix.app.R

// Composable body shared by three call sites; [kind] selects which one runs.
class ImportItemLambda : Function2<Any?, Any?, Any?> {
    /**
     * Set once per constructor to 0, 1 or 2; invoke sends 0 to invoke1, 1 to invoke2 and any other
     * value to invoke3.
     */
    @JvmField
    val kind: Byte

    /**
     * This field and the next three Any? fields are typed loosely because each constructor stores
     * different things in them; for example, kind 1 keeps the skin here and kind 2 keeps a
     * CityLocation.
     */
    @JvmField
    val scope: Any?

    @JvmField
    val state: Any?

    @JvmField
    val model: Any?

    @JvmField
    val label: Any?

    @JvmField
    val selected: Boolean

    /**
     * In kind 1 this holds the progress snapshot state rather than a click handler, and label
     * holds the optional cancel callback.
     */
    @JvmField
    val onClick: Any?

    constructor(scope: GameSession, state: ChainNode, model: PlayerRef, label: String, selected: Boolean, onClick: Function1<*, *>, changed: Int) {
        // The changed argument is not kept; invoke1 passes ComposeFlags.updateFlags(1) to
        // sessionRow instead.
        kind = 0

        this.scope = scope

        this.state = state

        this.model = model

        this.label = label

        this.selected = selected

        this.onClick = onClick
    }

    /**
     * The arguments land in fields whose names do not match them; invoke3 reads them back in this
     * same positional order for cityRow.
     */
    constructor(label: String, scope: CityLocation, selected: Boolean, state: String, onClick: Function1<*, *>, model: Function1<*, *>, changed: Int) {
        kind = 2

        this.label = label

        this.scope = scope

        this.selected = selected

        this.state = state

        this.onClick = onClick

        this.model = model
    }

    /**
     * This constructor takes no changed argument, because invoke2 receives the changed mask as p2.
     */
    constructor(selected: Boolean, scope: IpodSkin, state: MutableSnapshotState, model: ImportState, label: Function0<*>?, onClick: MutableSnapshotState) {
        kind = 1

        this.selected = selected

        this.scope = scope

        this.state = state

        this.model = model

        this.label = label

        this.onClick = onClick
    }

    /**
     * p2 is only read by the kind 1 body; the row bodies take just the Composer from p1.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind.toInt()) {
		0 -> invoke1(p1)

		1 -> invoke2(p1, p2)

		else -> invoke3(p1)
	}

    private fun invoke1(p1: Any?): Any? {
         // Casts each stored field back to the type the kind 0 constructor took and passes the
         // fields in sessionRow's own parameter order.
         SessionViews.sessionRow(scope as GameSession, state as ChainNode, model as PlayerRef, label as String, selected, onClick as Function1<*, *>, p1 as Composer, ComposeFlags.updateFlags(1))

         return Unit
    }

    private fun invoke2(p1: Any?, p2: Any?): Any? {
        val skin = scope as IpodSkin

        val accent = state as MutableSnapshotState

        val importState = model as ImportState

        val finished = importState.finished

        val onCancel = label as Function0<*>?

        val progress = onClick as MutableSnapshotState

        val composer = p1 as Composer

        // The changed bitmask from the caller; its low two bits decide whether this call renders
        // or skips.
        val changed = p2 as Int

        // For example, changed = 2 passes 0 and false to shouldRender. When it returns false,
        // skipToGroupEnd below keeps the previously emitted content.
        if (composer.shouldRender(changed and 1, (changed and 3) != 2)) {
            val base = Modifier3.base

            val columnModifier = LayoutModifiers.fillWidth(base, 1.0F)

            val start = Arrangement2.Top

            val top = LayoutArrangements.top

            val columnPolicy = RememberedPairs.columnPolicy(top, start, composer, 0)

            val columnHash = composer.keyHash.hashCode()

            val columnLocals = composer.currentLocals()

            val columnMaterialized = Animations.materialize(composer, columnModifier)

            // Every layout node in this body follows the same sequence: compute the policy, key
            // hash, locals and materialized modifier, then startNode, then create or reuse the
            // node, then apply the four setters. Each startNode is closed by a later end(true).
            composer.startNode()

            val nodeFactory = ComposeNodeFactory.nodeConstructor

            // inserting is true on first composition, so a new node is built; on later passes the
            // existing node is reused.
            if (composer.inserting) composer.createNode(nodeFactory) else composer.reuseNode()

            // These four setter constants are reused for every nested node below, always in the
            // order policy, locals, key hash, modifier.
            val setPolicy = Arrangement2.StartAligned

            Updater.set(composer, columnPolicy, setPolicy)

            val setLocals = Arrangement2.SpaceAround

            Updater.set(composer, columnLocals, setLocals)

            val setKeyHash = Arrangement2.TopAligned

            Updater.set(composer, columnHash, setKeyHash)

            // Only the outer column calls reconcile after setting its key hash; the nested nodes
            // set theirs through StringBuilders.setKeyHash instead.
            Updater.reconcile(composer)

            val setModifier = Arrangement2.SpaceBetween

            Updater.set(composer, columnMaterialized, setModifier)

            val centerVertically = Arrangement2.CenterHorizontally

            val rowModifier = PaddingModifiers.padding(LayoutModifiers.fillWidth(base, 1.0F), 12.0F, 5.0F)

            val rowPolicy = CardStyles.rowPolicy(LayoutArrangements.start, centerVertically, composer, 48)

            val rowHash = composer.keyHash.hashCode()

            val rowLocals = composer.currentLocals()

            val rowMaterialized = Animations.materialize(composer, rowModifier)

            composer.startNode()

            if (composer.inserting) composer.createNode(nodeFactory) else composer.reuseNode()

            Updater.set(composer, rowPolicy, setPolicy)

            Updater.set(composer, rowLocals, setLocals)

            StringBuilders.setKeyHash(rowHash, composer, setKeyHash, composer)

            Updater.set(composer, rowMaterialized, setModifier)

            val circle = PaddingValuesFactory.circleShape

            val clipped = Animations.clip(LayoutModifiers.size(base, 22.0F), circle)

            // The icon circle uses the accent colour at alpha 0.18 when selected and 0.24
            // otherwise.
            val tint = Color.withAlpha((accent.value as Color).argb, if (selected) 0.18F else 0.24F)

            val shape = PaddingModifiers.RoundedCornerShape

            val iconBoxModifier = ButtonComposable.background(clipped, tint, shape)

            val center = Arrangement2.Center

            val iconBoxPolicy = LayoutFactory.boxPolicy(center, false)

            val iconBoxHash = composer.keyHash.hashCode()

            val iconBoxLocals = composer.currentLocals()

            val iconBoxMaterialized = Animations.materialize(composer, iconBoxModifier)

            composer.startNode()

            if (composer.inserting) composer.createNode(nodeFactory) else composer.reuseNode()

            Updater.set(composer, iconBoxPolicy, setPolicy)

            Updater.set(composer, iconBoxLocals, setLocals)

            StringBuilders.setKeyHash(iconBoxHash, composer, setKeyHash, composer)

            Updater.set(composer, iconBoxMaterialized, setModifier)

            val skipped = importState.skipped

            // The check icon appears only when the import is finished with nothing skipped. For
            // example, finished with skipped = 2 still shows the playlist icon.
            ActionDispatcher.icon(if (finished && skipped == 0) R.drawable.ic_fmi_check else R.drawable.ic_fmi_playlist, null, LayoutModifiers.size(base, 13.0F), (accent.value as Color).argb, composer, 432)

            // Closes the icon box node opened above.
            composer.end(true)

            Updater.spacer(composer, LayoutModifiers.width(base, 10.0F))

            // A weight of 1 lets the text column take the width left between the icon and the
            // badge.
            val weight = WeightModifier(1.0F.coerceAtMost(Float.MAX_VALUE), true)

            val textPolicy = RememberedPairs.columnPolicy(top, start, composer, 0)

            val textHash = composer.keyHash.hashCode()

            val textLocals = composer.currentLocals()

            val textMaterialized = Animations.materialize(composer, weight)

            composer.startNode()

            if (composer.inserting) composer.createNode(nodeFactory) else composer.reuseNode()

            Updater.set(composer, textPolicy, setPolicy)

            Updater.set(composer, textLocals, setLocals)

            StringBuilders.setKeyHash(textHash, composer, setKeyHash, composer)

            Updater.set(composer, textMaterialized, setModifier)

            var status = importState.message

            val total = importState.total

            val done = importState.done

            val name = importState.name

            // The branches are tried in order. With name X, done 9, total 10 and skipped 1, a
            // finished import shows "X · 9 of 10 imported". A running import with total 0 shows
            // "Starting import…". A failed import with message null shows "Import failed", and any
            // other message is shown as is. A running import never shows its message.
            status = when {
                finished && skipped > 0 -> "$name · $done of $total imported"

                finished -> "$name imported"

                !importState.failed -> {
                    if (total > 0) "Importing $name · $done/$total" else "Starting import…"
                }

                status == "Cancelled" -> "Import cancelled"

                status == null -> "Import failed"

                else -> status
            }

            val theme = LocalTheme.current

            val bodyStyle = (composer.consume(theme) as AppTheme).bodyStyle

            val demiBold = FontWeight.DemiBold

            val statusStyle = TextStyle.copyWith(bodyStyle, 0L, TextUnits.spOf(12.5), demiBold, null, null, 0L, 0, TextUnits.spOfInt(14), null, 16646137)

            TextComposable.text(status, null, skin.textPrimary, 0L, null, 0L, null, 0L, 2, false, 1, 0, statusStyle, composer, 0, 24960, 110586)

            // Each conditional in this body pairs its content group with an else that starts and
            // ends an empty group under a different key, so both branches always emit a group.
            if (selected && !importState.detail.isBlank()) {
                composer.startGroup(543527545)

                val detail = importState.detail

                val detailStyle = TextStyle.copyWith((composer.consume(theme) as AppTheme).captionStyle, 0L, TextUnits.spOf(10.5), null, null, null, 0L, 0, TextUnits.spOfInt(12), null, 16646141)

                TextComposable.text(detail, null, skin.textSecondary, 0L, null, 0L, null, 0L, 2, false, 1, 0, detailStyle, composer, 0, 24960, 110586)

                composer.end(false)
            }

            else {
                composer.startGroup(543998156)

                composer.end(false)
            }

            // Closes the weighted text column.
            composer.end(true)

            Updater.spacer(composer, LayoutModifiers.width(base, 8.0F))

            // The badge row spaces its children 6 apart, holding the percent text and the cancel
            // button.
            val badgePolicy = CardStyles.rowPolicy(CardStyle(6.0F, true, ShapeSpec(false)), centerVertically, composer, 54)

            val badgeHash = composer.keyHash.hashCode()

            val badgeLocals = composer.currentLocals()

            val badgeMaterialized = Animations.materialize(composer, base)

            composer.startNode()

            if (composer.inserting) composer.createNode(nodeFactory) else composer.reuseNode()

            Updater.set(composer, badgePolicy, setPolicy)

            Updater.set(composer, badgeLocals, setLocals)

            StringBuilders.setKeyHash(badgeHash, composer, setKeyHash, composer)

            Updater.set(composer, badgeMaterialized, setModifier)

            if (selected) {
                composer.startGroup(-1962307922)

                // toInt truncates, so 42.9 is shown as 42%.
                val percent = importState.percent

                // A negative or NaN percentage shows an ellipsis instead.
                val percentText = if (percent >= 0.0F) StringBuilders.concat(percent.toInt(), "%") else "…"

                val labelStyle = (composer.consume(theme) as AppTheme).labelStyle

                val bold = FontWeight.Bold

                val percentStyle = TextStyle.copyWith(labelStyle, 0L, TextUnits.spOf(11.5), bold, null, null, 0L, 0, 0L, null, 16777209)

                TextComposable.text(percentText, null, (accent.value as Color).argb, 0L, null, 0L, null, 0L, 0, false, 0, 0, percentStyle, composer, 0, 0, 131066)

                composer.end(false)
            }

            else {
                composer.startGroup(-1961444262)

                composer.end(false)
            }

            // The close button appears only when a cancel callback was given and the row is
            // selected; clicking it calls onCancel.
            if (onCancel != null && selected) {
                composer.startGroup(-1961367723)

                val closeModifier = Clickable.clickable(ButtonComposable.background(Animations.clip(LayoutModifiers.size(base, 22.0F), circle), skin.buttonBackground, shape), false, null, null, onCancel, 15)

                val closePolicy = LayoutFactory.boxPolicy(center, false)

                val closeHash = composer.keyHash.hashCode()

                val closeLocals = composer.currentLocals()

                val closeMaterialized = Animations.materialize(composer, closeModifier)

                composer.startNode()

                if (composer.inserting) composer.createNode(nodeFactory) else composer.reuseNode()

                Updater.set(composer, closePolicy, setPolicy)

                Updater.set(composer, closeLocals, setLocals)

                StringBuilders.setKeyHash(closeHash, composer, setKeyHash, composer)

                Updater.set(composer, closeMaterialized, setModifier)

                TextComposable.text("\u2715", null, skin.textSecondary, TextUnits.spOfInt(10), FontWeight.Bold, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597446, 0, 262058)

                composer.end(true)

                composer.end(false)
            }

            else {
                composer.startGroup(-1960686374)

                composer.end(false)
            }

            // The first end closes the badge row and the second closes the row opened under the
            // outer column.
            composer.end(true)

            composer.end(true)

            if (selected) {
                composer.startGroup(7947665)

                // The track spans the full width at 2 high, using the skin's progress-track colour
                // at 35% alpha.
                val trackModifier = ButtonComposable.background(LayoutModifiers.height(LayoutModifiers.fillWidth(base, 1.0F), 2.0F), Color.withAlpha(skin.progressTrack, 0.35F), shape)

                val trackPolicy = LayoutFactory.boxPolicy(Arrangement2.TopStart, false)

                val trackHash = composer.keyHash.hashCode()

                val trackLocals = composer.currentLocals()

                val trackMaterialized = Animations.materialize(composer, trackModifier)

                composer.startNode()

                if (composer.inserting) composer.createNode(nodeFactory) else composer.reuseNode()

                Updater.set(composer, trackPolicy, setPolicy)

                Updater.set(composer, trackLocals, setLocals)

                StringBuilders.setKeyHash(trackHash, composer, setKeyHash, composer)

                Updater.set(composer, trackMaterialized, setModifier)

                // The filled bar's width fraction is the progress state's value; for example, 0.4
                // fills 40% of the track in the accent colour.
                LayoutFactory.box(ButtonComposable.background(LayoutModifiers.height(LayoutModifiers.fillWidth(base, (progress.value as Number).toFloat()), 2.0F), (accent.value as Color).argb, shape), composer, 0)

                composer.end(true)

                composer.end(false)
            }

            else {
                composer.startGroup(8409906)

                composer.end(false)
            }

            // Closes the outer column opened at the start of the render branch.
            composer.end(true)
        }

        else composer.skipToGroupEnd()

        return Unit
    }

    private fun invoke3(p1: Any?): Any? {
         // Kind 2 body: forwards the stored fields, cast back, in the same order the kind 2
         // constructor took them.
         CityViews.cityRow(label as String, scope as CityLocation, selected, state as String, onClick as Function1<*, *>, model as Function1<*, *>, p1 as Composer, ComposeFlags.updateFlags(1))

         return Unit
    }
}
