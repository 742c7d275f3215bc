/*
 * Builds a clickable surface box as a composable lambda: it chains the given modifier with a
 * surface background, shape and shadow, then with click handling and an extra element. It emits
 * one layout node with a box measure policy and runs content inside it. The steps must follow the
 * composer's order: start the node, set its fields, compose the children, end the node.
 */
package unnamed

class ContentLayoutLambda(
    @JvmField val modifier: Modifier3,
    @JvmField val shape: OutlineShape,
    @JvmField val color: Long,
    @JvmField val elevation: Float,
    @JvmField val interactionSource: NodeValue,
    @JvmField val enabled: Boolean,
    @JvmField val onClick: () -> Unit,
    @JvmField val shadowElevation: Float,
    @JvmField val content: ComposableContent,
) : (UiComposer, Int) -> Unit {

    override fun invoke(composer: UiComposer, changed: Int) {
        // Bit 0 of changed is passed on, along with whether the low two bits differ from 2; when
        // the composer declines, the whole group is skipped.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val base = modifier.then(LeadingModifierElement.instance)
            val background = SurfaceModifiers.elevatedColor(color, elevation, composer)
            val density = composer.consume(UiLocals.density) as DensityScope
            // The shadow elevation is converted to pixels with the density read from the
            // composition locals.
            val shadowPx = density.toPx(shadowElevation)
            val surface = SurfaceModifiers.surface(base, shape, background, null, shadowPx)
            val indication = Indications.create(7)
            val clickable = Clickables.clickable(surface, interactionSource, indication, enabled, null, onClick, 24)
            val full = clickable.then(LambdaModifierElement(SwitchLambda(18)))
            val measurePolicy = BoxPolicies.measurePolicy(UiStatics.defaultAlignment, true)
            val keyHash = CompositeKeys.currentHash(composer)
            val localMap = composer.currentLocalMap()
            val materialized = ModifierMaterializer.materialize(composer, full)
            // Emits the box's layout node, creating it only while inserting
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode)
            } else {
                composer.useNode()
            }
            Updaters.set(composer, measurePolicy, UiStatics.setMeasurePolicy)
            Updaters.set(composer, localMap, UiStatics.setLocalMap)
            val setKeyHash = UiStatics.setCompositeKeyHash
            // The key hash is written only on insertion or when it differs from the remembered
            // value, so unchanged recompositions skip the write.
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                MergedUtils.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
            }
            Updaters.set(composer, materialized, UiStatics.setModifier)
            // Content is composed between the node's start and end, so whatever it emits becomes
            // the box's children.
            content.invoke(composer, 0)
            // Closes the node opened by startReusableNode.
            composer.endNode(true)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
