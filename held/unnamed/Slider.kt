/*
 * Defines a horizontal or vertical slider as a chain of four composables, plus size constants
 * fixed once in `init` and a tick-snapping helper. `DefaultSlider` supplies a 0..1 range, a
 * remembered interaction source and the default thumb and track, then calls `SliderWithSlots`.
 * `SliderWithSlots` keeps a remembered `SliderState` in step with the caller's value and callback,
 * then calls `SliderFromState`. That function resolves theme colors and calls `SliderLayout`,
 * which emits one layout node holding a thumb box and a track box. Each composable builds
 * per-parameter change flags, skips its body when the composer allows, and registers a restart
 * block that reruns it with the same arguments.
 */
package unnamed

import kotlin.math.abs

// Slider composables and their size constants.
object Slider {
    // Minimum cross-axis size of the slider.
    val ThumbPadding: Float = SliderTokens.ThumbPadding

    // Minimum main-axis size of the slider.
    val TrackPadding: Float = SliderTokens.TrackPadding

    // Packed size of [TrackPadding] by the token track height.
    val ValueRange: Long

    /**
     * Set to 6 in `init`; nothing in this object reads it.
     */
    val TickSize: Float

    /**
     * Set to 2 in `init`; nothing in this object reads it.
     */
    val TickGap: Float

    /**
     * Static local built from the shared `SliderLocalFactory` instance when the object is first
     * initialised.
     */
    val SliderLocal: StaticLocal

    /**
     * Runs once, on first access to `Slider`; `ValueRange` packs `TrackPadding` first and the
     * token track height second.
     */
    init {
        val trackHeight = SliderTokens.TrackHeight
        ValueRange = DpSizes.pack(TrackPadding, trackHeight)
        DpSizes.pack(trackHeight, TrackPadding)
        TickSize = 6.0f
        TickGap = 2.0f
        SliderLocal = StaticLocal(SliderLocalFactory.instance)
    }

    // Slider bound to [value] with custom [thumb] and [track]; keeps a [SliderState] remembered
    // per [valueRange] and forwards to [SliderFromState].
    fun SliderWithSlots(
        value: Float,
        onValueChange: (Float) -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        colors: ThemeColors,
        interaction: NodeValue,
        thumb: ActionWrapper,
        track: ActionWrapper,
        valueRange: ClosedFloatingPointRange<Float>,
        composer: Composer2,
        changed: Int,
        changed1: Int,
    ) {
        // Opens a restartable group that the `endRestartGroup` call at the end of the method
        // closes; the two calls must stay paired on every path.
        composer.startRestartGroup(985901935)
        // Each parameter owns a slot of bits in `dirty`. When the caller's slot is zero, the
        // composer is asked and the slot is set to 4 if the argument changed or 2 if not. For
        // example, with `changed = 0` and a new `value`, `dirty` becomes 4. A nonzero caller slot
        // is kept as given.
        var dirty = if ((changed and 6) == 0) (if (composer.changed(value)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(onValueChange)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(modifier)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.changed(enabled)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.changedInstance(null)) 16384 else 8192)
        }
        if ((0x30000 and changed) == 0) {
            dirty = dirty or (if (composer.changed(colors)) 131072 else 65536)
        }
        if ((0x180000 and changed) == 0) {
            dirty = dirty or (if (composer.changed(interaction)) 1048576 else 524288)
        }
        if ((0xc00000 and changed) == 0) {
            dirty = dirty or (if (composer.changed(0)) 8388608 else 4194304)
        }
        if ((0x6000000 and changed) == 0) {
            dirty = dirty or (if (composer.changedInstance(thumb)) 67108864 else 33554432)
        }
        if ((0x30000000 and changed) == 0) {
            dirty = dirty or (if (composer.changedInstance(track)) 536870912 else 268435456)
        }
        // `valueRange` does not fit in the first flag word, so its slot lives in `dirty1`. It uses
        // the same 4-or-2 encoding.
        val dirty1 = if ((changed1 and 6) == 0) changed1 or (if (composer.changed(valueRange)) 4 else 2) else changed1
        // Passes bit 0, which the restart block sets through `changed or 1`. The body also runs
        // when the masked flags differ from the fixed pattern or when `dirty1` does not report an
        // unchanged range.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 3) != 2)) {
            composer.startDefaults()
            // When bit 0 is set and defaults are still valid, the defaults group is skipped rather
            // than recomputed.
            if ((changed and 1) != 0 && !composer.isDefaultsInvalid()) {
                composer.skipToGroupEnd()
            }
            composer.endDefaults()
            // Both operands are evaluated so the composer records the range comparison.
            val invalid = ((0x1c00000 and dirty) == 8388608) or
                ((((dirty1 and 0xe) xor 6) > 4 && composer.changed(valueRange)) || (dirty1 and 6) == 4)
            // The `SliderState` is reused across compositions. It is rebuilt from the current
            // value and range only when `invalid` reports a range change or nothing has been
            // remembered yet.
            var state = composer.rememberedValue()
            if (invalid || state === ComposerSentinels.Empty) {
                state = SliderState(value, valueRange)
                composer.updateRememberedValue(state)
            }
            val sliderState = state as SliderState
            // The callback and value are written on every composition, so a reused state always
            // reflects the latest arguments.
            sliderState.onValueChange = onValueChange
            sliderState.setValue(value)
            val shifted = dirty shr 9
            // Repacks the flags into `SliderFromState`'s parameter order. For example, the
            // modifier's changed flag 256 shifted right by 3 becomes 32, which is the
            // modifier-changed value `SliderFromState` uses.
            SliderFromState(
                sliderState, modifier, enabled, null, interaction, thumb, track, composer,
                ((dirty shr 3) and 0x3f0) or ((dirty shr 6) and 0xe000) or (0x70000 and shifted) or (shifted and 0x380000),
            )
        } else {
            // Skipped recompositions leave the emitted content as it was.
            composer.skipToGroupEnd()
        }
        // The restart block is null when the composer cannot restart this group. Otherwise it
        // recalls the function with the captured arguments and bit 0 set.
        val endRestartGroup = composer.endRestartGroup()
        if (endRestartGroup != null) {
            endRestartGroup.block = { nextComposer: Composer2, _: Int ->
                SliderWithSlots(value, onValueChange, modifier, enabled, colors, interaction, thumb, track, valueRange, nextComposer, changed or 1, changed1)
            }
        }
    }

    // Slider with the default thumb and track over 0..1, enabled, with a remembered interaction source.
    fun DefaultSlider(
        value: Float,
        onValueChange: (Float) -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        valueRange: ClosedFloatingPointRange<Float>,
        colors: ThemeColors,
        interaction: NodeValue,
        composer: Composer2,
        changed: Int,
    ) {
        // Same restart-group pairing as in `SliderWithSlots`, closed at the end of this method.
        composer.startRestartGroup(-202044027)
        var dirty = if ((changed and 6) == 0) (if (composer.changed(value)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(onValueChange)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(modifier)) 256 else 128)
        }
        // Only `value`, `onValueChange`, `modifier` and `colors` are checked with the composer.
        // The other slots get constant flags OR'd in.
        val dirty2 = 0x1b0000 or (if ((changed and 0x6000) == 0) dirty or 0x2c00 else dirty or 0xc00)
        val dirty3 = (if ((0xc00000 and changed) == 0) dirty2 or (if (composer.changed(colors)) 8388608 else 4194304) else dirty2) or 0x6000000
        // Starts as true and is replaced by `enabled` only on the skip paths, so a fresh defaults
        // pass always composes an enabled slider.
        var enabledValue = true
        val interactionValue: NodeValue
        val range: ClosedFloatingPointRange<Float>
        if (composer.shouldExecute(dirty3 and 1, (0x2492493 and dirty3) != 38347922)) {
            composer.startDefaults()
            val flags: Int
            // When defaults are still valid, the caller's `enabled`, `valueRange` and
            // `interaction` are kept instead of the defaults.
            if ((changed and 1) != 0 && !composer.isDefaultsInvalid()) {
                composer.skipToGroupEnd()
                flags = dirty3 and 0xe000.inv()
                enabledValue = enabled
                range = valueRange
                interactionValue = interaction
            } else {
                // The defaults pass always uses the 0..1 range. The interaction source is created
                // once and then read back from the composer on later compositions.
                range = 0.0f..1.0f
                flags = dirty3 and 0xe000.inv()
                var remembered = composer.rememberedValue()
                if (remembered === ComposerSentinels.Empty) {
                    remembered = NodeValue()
                    composer.updateRememberedValue(remembered)
                }
                interactionValue = remembered as NodeValue
            }
            composer.endDefaults()
            // The thumb and track lambdas are remembered under fixed keys. They capture the
            // interaction source, colors and enabled flag chosen above.
            val thumb = ComposeHelpers.rememberLambda(308249025, DefaultThumb(interactionValue, colors, enabledValue), composer)
            val track = ComposeHelpers.rememberLambda(-1843234110, DefaultTrack(enabledValue, colors), composer)
            val shifted = flags shr 6
            // Passes 0 as the second flag word, so `SliderWithSlots` asks the composer itself
            // whether the range changed.
            SliderWithSlots(
                value, onValueChange, modifier, enabledValue, colors, interactionValue, thumb, track, range, composer,
                ((flags shl 6) and 0x1c00000) or (0x36000000 or (flags and 0xe) or (flags and 0x70) or (flags and 0x380) or
                    (flags and 0x1c00) or (0xe000 and shifted) or (0x70000 and shifted) or (shifted and 0x380000)),
                0,
            )
        } else {
            // The skip path still copies the parameters into the locals the restart block
            // captures.
            composer.skipToGroupEnd()
            enabledValue = enabled
            range = valueRange
            interactionValue = interaction
        }
        val endRestartGroup = composer.endRestartGroup()
        if (endRestartGroup != null) {
            endRestartGroup.block = { nextComposer: Composer2, _: Int ->
                DefaultSlider(value, onValueChange, modifier, enabledValue, range, colors, interactionValue, nextComposer, changed or 1)
            }
        }
    }

    // Resolves default colors from the color scheme when not skipping, then lays out [state].
    fun SliderFromState(
        state: SliderState,
        modifier: Modifier,
        enabled: Boolean,
        colors: ThemeColors?,
        interaction: NodeValue,
        thumb: ActionWrapper,
        track: ActionWrapper,
        composer: Composer2,
        changed: Int,
    ) {
        // Restartable group closed at the end of this method.
        composer.startRestartGroup(409861960)
        var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(state)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(modifier)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(enabled)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            // The colors slot is always marked with a constant flag; the composer is never asked
            // about `colors`.
            dirty = dirty or 0x400
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.changed(interaction)) 16384 else 8192)
        }
        if ((0x30000 and changed) == 0) {
            dirty = dirty or (if (composer.changedInstance(thumb)) 131072 else 65536)
        }
        if ((0x180000 and changed) == 0) {
            dirty = dirty or (if (composer.changedInstance(track)) 1048576 else 524288)
        }
        val resolvedColors: ThemeColors?
        if (composer.shouldExecute(dirty and 1, (0x92493 and dirty) != 599186)) {
            composer.startDefaults()
            val flags: Int
            if ((changed and 1) != 0 && !composer.isDefaultsInvalid()) {
                composer.skipToGroupEnd()
                flags = dirty and 0x1c00.inv()
                resolvedColors = colors
            } else {
                // The defaults pass reads the current color scheme from the composition and builds
                // slider colors from it, whatever `colors` held.
                resolvedColors = SliderDefaults.colors(composer.consume(ColorSchemeLocals.current))
                flags = dirty and 0x1c00.inv()
            }
            composer.endDefaults()
            // Swaps the first two slots for `SliderLayout`, which takes `modifier` before `state`.
            // A state-changed flag of 4 becomes 32 through `shl 3`, and a modifier-changed flag of
            // 32 becomes 4 through `shr 3`.
            val shifted = flags shr 3
            SliderLayout(
                modifier, state, enabled, interaction, thumb, track, composer,
                (flags and 0x380) or ((shifted and 0xe) or ((flags shl 3) and 0x70)) or (shifted and 0x1c00) or
                    (0xe000 and shifted) or (shifted and 0x70000),
            )
        } else {
            // The skip path keeps the caller's colors, which may be null.
            composer.skipToGroupEnd()
            resolvedColors = colors
        }
        // The restart block passes `resolvedColors`, so a rerun receives the colors resolved on
        // the last executed pass.
        val endRestartGroup = composer.endRestartGroup()
        if (endRestartGroup != null) {
            endRestartGroup.block = { nextComposer: Composer2, _: Int ->
                SliderFromState(state, modifier, enabled, resolvedColors, interaction, thumb, track, nextComposer, changed or 1)
            }
        }
    }

    // Core slider layout: applies RTL inversion for horizontal sliders, sets up drag, key and
    // semantics handling, and emits a layout node holding a thumb box and a track box.
    fun SliderLayout(
        modifier: Modifier,
        state: SliderState,
        enabled: Boolean,
        interaction: NodeValue,
        thumb: ActionWrapper,
        track: ActionWrapper,
        composer: Composer2,
        changed: Int,
    ) {
        // Restartable group closed at the end of this method.
        composer.startRestartGroup(898172835)
        var dirty = if ((changed and 6) == 0) (if (composer.changed(modifier)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(state)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(enabled)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.changed(interaction)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.changedInstance(thumb)) 16384 else 8192)
        }
        val dirty2 = if ((0x30000 and changed) == 0) dirty or (if (composer.changedInstance(track)) 131072 else 65536) else dirty
        if (composer.shouldExecute(dirty2 and 1, (0x12493 and dirty2) != 74898)) {
            // The layout direction is stored on the state on every executed pass, so the state
            // always sees the current direction.
            val isRtl: Boolean = composer.consume(SessionKeys.layoutDirection) == LayoutDirection.Rtl
            state.isRtl = isRtl
            val drag = state.valueState
            val orientation: Orientation = state.orientation
            // Horizontal sliders run right to left in RTL layouts.
            val inverseDirection: Boolean = orientation == Orientation.Horizontal && isRtl
            val emptyModifier = EmptyModifier
            // Drag handling is attached only when enabled; otherwise the empty modifier adds
            // nothing to the chain.
            val draggable: Modifier = if (enabled) {
                SliderGestures.sliderDraggable(emptyModifier, state, interaction, StateCallback(2.toByte(), state))
            } else {
                emptyModifier
            }
            val dragOrientation: Orientation = state.orientation
            // The dragging flag is read during composition, so a change to it recomposes this
            // function with the new value.
            val draggedInteraction: Boolean = state.isDragging.value
            val stateChanged = composer.changedInstance(state)
            // The press handler is remembered per `state` instance and is rebuilt when a different
            // state object is passed in.
            var rememberedValue = composer.rememberedValue()
            val emptySlot = ComposerSentinels.Empty
            if (stateChanged || rememberedValue === emptySlot) {
                rememberedValue = SliderPressHandler(state, null)
                composer.updateRememberedValue(rememberedValue)
            }
            val pressHandler = rememberedValue as SliderPressHandler
            val dragElement = DraggableElement(
                state, dragOrientation, enabled, interaction, draggedInteraction, DragCallbacks.onDragStarted, pressHandler, inverseDirection,
            )
            val vertical = Orientation.Vertical
            // The thumb modifier is tagged with the `THUMB` layout id and sized for the slider's
            // orientation.
            val thumbModifier = if (orientation == vertical) {
                SizeModifiers.verticalSize(LayoutIds.layoutId(emptyModifier, SliderComponent.THUMB))
            } else {
                SizeModifiers.horizontalSize(LayoutIds.layoutId(emptyModifier, SliderComponent.THUMB))
            }
            IndicationDefaults.current
            val touchModifier = modifier.then(MinimumTouchTarget.modifier)
            val trackPadding = TrackPadding
            val thumbPadding = ThumbPadding
            // Applies a minimum size. The first size argument is `ThumbPadding` for vertical
            // sliders and `TrackPadding` for horizontal ones, and the second is the other way
            // round. Slider semantics are built from the state and the enabled flag.
            val sizedModifier = Semantics.semantics(
                SizeModifiers.sizeIn(
                    touchModifier,
                    if (orientation == vertical) thumbPadding else trackPadding,
                    if (orientation == vertical) trackPadding else thumbPadding,
                ),
                false,
                SliderSemanticsBlock(2.toByte(), state, enabled),
            )
            val valueRange = state.valueRange
            val orientedModifier = sizedModifier.then(if (orientation == vertical) OrientationModifiers.vertical else OrientationModifiers.horizontal)
            val currentValue = drag.floatValue()
            val progressRange: ClosedFloatingPointRange<Float> = valueRange.start..valueRange.endInclusive
            // Progress semantics carry the value and range read at composition time. The node is
            // focusable only when enabled.
            val focusableModifier = Focusables.focusable(
                Semantics.semantics(orientedModifier, true, ProgressSemanticsBlock(currentValue, progressRange, 0.toByte())),
                enabled,
                interaction,
            )
            val keyRange = state.valueRange
            val keyValue = drag.floatValue()
            val onValueChange = state.onValueChange
            // The key handler captures the callback, range, direction and current value at
            // composition time. The chain order is focus, keys, drag, then the draggable element.
            val layoutModifier = KeyModifiers.onKeyEvent(
                focusableModifier,
                SliderKeyHandler(enabled, onValueChange, keyRange, inverseDirection, keyValue),
            ).then(draggable).then(dragElement)
            val policyChanged = composer.changedInstance(state)
            var rememberedPolicy = composer.rememberedValue()
            // The measure policy is remembered per `state` instance, like the press handler.
            if (policyChanged || rememberedPolicy === emptySlot) {
                rememberedPolicy = SliderMeasurePolicy(state)
                composer.updateRememberedValue(rememberedPolicy)
            }
            val measurePolicy = rememberedPolicy as MeasurePolicy

            // Slider layout node.
            val keyHash = ComposeKeys.currentKeyHash(composer)
            // The slider node is emitted in a fixed order: start the node, create or reuse it,
            // then set the measure policy, composition locals, key hash and modifier. The thumb
            // and track nodes below repeat the same order.
            val locals = composer.currentCompositionLocals()
            val materialized = ComposeHelpers.materializeModifier(composer, layoutModifier)
            composer.startNode()
            val inserting = composer.inserting
            val factory = LayoutNodes.factory
            if (inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = UiNodeConstants.SetMeasurePolicy
            NodeUpdater.set(composer, measurePolicy, setMeasurePolicy)
            val setCompositionLocals = UiNodeConstants.SetCompositionLocals
            NodeUpdater.set(composer, locals, setCompositionLocals)
            val setKeyHash = UiNodeConstants.SetKeyHash
            // The key hash is written only on insertion or when it differs from the remembered
            // one.
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                KeyHashUpdater.update(keyHash, composer, keyHash, setKeyHash)
            }
            val setModifier = UiNodeConstants.SetModifier
            NodeUpdater.set(composer, materialized, setModifier)

            // Thumb box.
            val sizeListenerChanged = composer.changedInstance(state)
            var rememberedListener = composer.rememberedValue()
            if (sizeListenerChanged || rememberedListener === emptySlot) {
                // The size listener is attached to the thumb box through `onSized`. It is rebuilt
                // when the state instance changes.
                rememberedListener = ThumbSizeListener(state, 0.toByte())
                composer.updateRememberedValue(rememberedListener)
            }
            val thumbBoxModifier = LayoutModifiers.onSized(thumbModifier, rememberedListener as ThumbSizeListener)
            val topStart = UiNodeConstants.TopStart
            val thumbPolicy = BoxLayout.measurePolicy(topStart, false)
            val thumbKeyHash = ComposeKeys.currentKeyHash(composer)
            val thumbLocals = composer.currentCompositionLocals()
            val thumbMaterialized = ComposeHelpers.materializeModifier(composer, thumbBoxModifier)
            composer.startNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            NodeUpdater.set(composer, thumbPolicy, setMeasurePolicy)
            NodeUpdater.set(composer, thumbLocals, setCompositionLocals)
            if (composer.inserting || composer.rememberedValue() != thumbKeyHash) {
                KeyHashUpdater.update(thumbKeyHash, composer, thumbKeyHash, setKeyHash)
            }
            NodeUpdater.set(composer, thumbMaterialized, setModifier)
            // Moves the state's flag from its slot at 0x70 down to the first slot. For example, a
            // changed flag of 32 becomes 4, so both the thumb and the track receive it as their
            // first argument's flag.
            val stateFlags = (dirty2 shr 3) and 0xe
            thumb.invoke(state, composer, ((dirty2 shr 9) and 0x70) or stateFlags)
            // Closes the thumb node; the track node must be opened only after this call.
            composer.end(true)

            // Track box.
            val trackModifier = LayoutIds.layoutId(emptyModifier, SliderComponent.TRACK)
            val trackPolicy = BoxLayout.measurePolicy(topStart, false)
            val trackKeyHash = ComposeKeys.currentKeyHash(composer)
            val trackLocals = composer.currentCompositionLocals()
            val trackMaterialized = ComposeHelpers.materializeModifier(composer, trackModifier)
            composer.startNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            NodeUpdater.set(composer, trackPolicy, setMeasurePolicy)
            NodeUpdater.set(composer, trackLocals, setCompositionLocals)
            if (composer.inserting || composer.rememberedValue() != trackKeyHash) {
                KeyHashUpdater.update(trackKeyHash, composer, trackKeyHash, setKeyHash)
            }
            NodeUpdater.set(composer, trackMaterialized, setModifier)
            // The track's own flag moves from 0x30000 down to the second slot through `shr 12`.
            track.invoke(state, composer, stateFlags or ((dirty2 shr 12) and 0x70))
            composer.end(true)
            // Closes the slider node opened by the first `startNode`, after both child nodes have
            // been closed.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        // The restart block reruns the layout with the captured arguments and bit 0 set.
        val endRestartGroup = composer.endRestartGroup()
        if (endRestartGroup != null) {
            endRestartGroup.block = { nextComposer: Composer2, _: Int ->
                SliderLayout(modifier, state, enabled, interaction, thumb, track, nextComposer, changed or 1)
            }
        }
    }

    // Returns the position of the tick closest to [current] between [minPx] and [maxPx], or
    // [current] itself when there are no ticks.
    fun snapValueToTick(current: Float, tickFractions: FloatArray, minPx: Float, maxPx: Float): Float {
        // Maps each fraction into pixels with `lerp` and picks the one nearest `current`,
        // returning the first on ties. For example, fractions [0, 0.5, 1] over 0..100 with
        // `current` 40 give distances 40, 10 and 60, so the result is 50. An empty array returns
        // `current`.
        return tickFractions.minByOrNull { abs(Interpolation.lerp(minPx, maxPx, it) - current) }
            ?.let { Interpolation.lerp(minPx, maxPx, it) } ?: current
    }
}
