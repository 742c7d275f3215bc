/*
 * Emits one layout node per call and composes caller content inside it, with kind choosing the
 * node's modifier and the shape of content. Kinds 0 to 2 take content as a two-argument function
 * and differ only in modifier: padding plus alignment, a weight of 1 with padding plus alignment,
 * or a default minimum size. Any other kind takes a SlotHolder whose first slot gives the base
 * modifier and whose third slot is the content, and adds a size limit and remembered semantics.
 * Every branch follows the same order: open or reuse the node, set its measure policy, locals, key
 * hash and modifier, run content, then close the node.
 */
package unnamed

import com.garmetix.app.R

/**
 * Wraps composable content in a single layout node; [kind] selects the modifier
 * applied to that node.
 */
class ComposableLambda(
    val kind: Byte,
    val content: Any?
) : (UiComposer, Int) -> Unit {

    /**
     * Content is cast to the type its kind expects. A content object of the wrong type fails with
     * ClassCastException at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: UiComposer, changed: Int) {
        val kind = this.kind
        val empty = EmptyModifier.INSTANCE
        val factory = LayoutNodeSupport.factory
        val content = this.content
        when (kind.toInt()) {
            0 -> {
                // Only the low two bits of changed are read. With changed = 2 the two arguments
                // are 0 and false, which lets the composer skip. With changed = 0 or 3 the second
                // argument is true. When shouldExecute returns false, skipToGroupEnd passes over
                // the whole group.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val padded = UiExtensions.padding(empty, ButtonContent.defaultPadding)
                    val alignment = LayoutDefaults.wrapAlignment
                    val modifier = padded.then(AlignmentElement(alignment))
                    val body = content as Function2<Any?, Any?, Any?>
                    val policy = BoxLayout.measurePolicy(LayoutDefaults.boxAlignment, false)
                    // The key hash, local map and materialized modifier are all worked out before
                    // startReusableNode and applied to the node afterwards.
                    val keyHash = ComposerHelpers.currentKeyHash(composer)
                    val locals = composer.currentLocalMap()
                    val materialized = ModifierMaterializer.materialize(composer, modifier)
                    composer.startReusableNode()
                    // On insertion a new node comes from LayoutNodeSupport.factory. Otherwise
                    // useNode takes the node already present.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    // These updates run only after createNode or useNode, so each one targets the
                    // node that was just opened.
                    NodeUpdates.update(composer, policy, LayoutDefaults.setMeasurePolicy)
                    NodeUpdates.update(composer, locals, LayoutDefaults.setLocalMap)
                    val setKeyHash = LayoutDefaults.setCompositeKeyHash
                    // The key hash is written on insertion, or when the remembered value differs.
                    // If the remembered value and keyHash are both 42, an existing node skips the
                    // call.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        SharedHelpers.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    NodeUpdates.update(composer, materialized, LayoutDefaults.setModifier)
                    // Content is composed after the node's properties are set and before
                    // endNode(true) closes it.
                    body.invoke(composer, 0)
                    composer.endNode(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            1 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    if (!(1.0f > 0.0)) {
                        Preconditions.fail("invalid weight; must be greater than zero")
                    }
                    // The weight 1.0 is capped at Float.MAX_VALUE, so it stays 1.0. This branch
                    // pads with innerPadding rather than defaultPadding.
                    val padded = UiExtensions.padding(
                        WeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), false),
                        ButtonContent.innerPadding,
                    )
                    val alignment = LayoutDefaults.wrapAlignment
                    val modifier = padded.then(AlignmentElement(alignment))
                    val body = content as Function2<Any?, Any?, Any?>
                    val policy = BoxLayout.measurePolicy(LayoutDefaults.boxAlignment, false)
                    val keyHash = ComposerHelpers.currentKeyHash(composer)
                    val locals = composer.currentLocalMap()
                    val materialized = ModifierMaterializer.materialize(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdates.update(composer, policy, LayoutDefaults.setMeasurePolicy)
                    NodeUpdates.update(composer, locals, LayoutDefaults.setLocalMap)
                    val setKeyHash = LayoutDefaults.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        SharedHelpers.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    NodeUpdates.update(composer, materialized, LayoutDefaults.setModifier)
                    body.invoke(composer, 0)
                    composer.endNode(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            2 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Only a minimum size is set here: Dimensions.minSize for the first dimension
                    // and NaN for the second. No padding or alignment element is added.
                    val modifier = SizeModifiers.defaultMinSize(empty, Dimensions.minSize, Float.NaN)
                    val body = content as Function2<Any?, Any?, Any?>
                    val policy = BoxLayout.measurePolicy(LayoutDefaults.boxAlignment, false)
                    val keyHash = ComposerHelpers.currentKeyHash(composer)
                    val locals = composer.currentLocalMap()
                    val materialized = ModifierMaterializer.materialize(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdates.update(composer, policy, LayoutDefaults.setMeasurePolicy)
                    NodeUpdates.update(composer, locals, LayoutDefaults.setLocalMap)
                    val setKeyHash = LayoutDefaults.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        SharedHelpers.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    NodeUpdates.update(composer, materialized, LayoutDefaults.setModifier)
                    body.invoke(composer, 0)
                    composer.endNode(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // The SlotHolder is cast before the execute check, so a wrong content type fails
                // even when the group would be skipped.
                val holder = content as SlotHolder
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val semanticsDesc = StringResources.get(R.string.m3c_dialog, composer)
                    val base = holder.first as UiModifier
                    ButtonContent.valueBox
                    val sized = SizeModifiers.sizeIn(base, 280.0f, 560.0f, 10)
                    val descChanged = composer.changed(semanticsDesc)
                    var remembered = composer.rememberedValue()
                    // The semantics lambda is rebuilt only when the description string changed or
                    // nothing has been remembered yet (Slots.empty). Otherwise the stored instance
                    // is reused, so the semantics modifier keeps the same lambda across
                    // recompositions.
                    if (descChanged || remembered === Slots.empty) {
                        remembered = PathQuery(semanticsDesc, 7)
                        composer.updateRememberedValue(remembered)
                    }
                    val modifier = sized.then(
                        Semantics.semantics(empty, false, remembered as Function1<Any?, Any?>),
                    )
                    // The measure policy gets true here, unlike the false used by kinds 0 to 2.
                    val policy = BoxLayout.measurePolicy(LayoutDefaults.boxAlignment, true)
                    val keyHash = ComposerHelpers.currentKeyHash(composer)
                    val locals = composer.currentLocalMap()
                    val materialized = ModifierMaterializer.materialize(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdates.update(composer, policy, LayoutDefaults.setMeasurePolicy)
                    NodeUpdates.update(composer, locals, LayoutDefaults.setLocalMap)
                    val setKeyHash = LayoutDefaults.setCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        SharedHelpers.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    NodeUpdates.update(composer, materialized, LayoutDefaults.setModifier)
                    (holder.third as ComposableBlock).invoke(composer, 0)
                    composer.endNode(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }

}
