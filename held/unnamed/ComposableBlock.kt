/*
 * Builds two kinds of UI pieces from one function object, chosen by kind: kind 0 sets up prefetch
 * state, a prefetch scheduler, a prefetch callback and a scroll handler, then hands them to a
 * state layout, while any other kind returns a modifier that draws an overlay only under focus and
 * selection conditions. Both branches keep their objects in the composer's remembered slots,
 * reading them one after another, so consecutive rememberedValue calls return different stored
 * objects. An object is created only when its slot still holds the empty sentinel or when one of
 * the values it captures reports a change. Every startGroup is paired with an endGroup on each
 * path, including the empty groups in the else branches.
 */
package unnamed

import android.os.Build
import android.view.View
import com.garmetix.app.R

/**
 * The four constructor values are cast per branch: kind 0 reads them as prefetch item, base
 * modifier, list state and value holder, and every other kind reads them as color, stream,
 * selected item and render holder.
 */
class ComposableBlock(
    val state: Any?,
    val modifier: Any?,
    val callbacks: Any?,
    val extra: Any?,
    val kind: Byte
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The changed argument is never read; kind 0 returns Unit and every other kind returns a
     * Modifier3.
     */
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {

        // Slots are compared to this sentinel by identity to tell an unfilled slot from a stored
        // value.
        val empty = RememberSentinel.empty

        when (kind.toInt()) {

            0 -> {

                val prefetchItem = state as PrefetchItem?
                val baseModifier = modifier as Modifier3
                val listState = callbacks as ListState
                val valueHolder = extra as ValueHolder
                val stateScope = scope as Scope
                val ui = composer as UiComposer

                // The prefetch state is built once and then reused, because it is rebuilt only
                // when its slot is empty.
                var storedState: Any? = ui.rememberedValue()
                if (storedState === empty) {
                    storedState = PrefetchState(
                        stateScope,
                        StateRead(valueHolder, 1.toByte())
                    )
                    ui.updateRememberedValue(storedState)
                }
                val prefetchState = storedState as PrefetchState

                // The next slot holds the cache holder, which wraps a TrackCache built over the
                // prefetch state from the slot before.
                var storedHolder: Any? = ui.rememberedValue()
                if (storedHolder === empty) {
                    storedHolder = TrackCacheHolder(
                        TrackCache(prefetchState)
                    )
                    ui.updateRememberedValue(storedHolder)
                }
                val cacheHolder = storedHolder as TrackCacheHolder

                // When prefetchItem is null, an empty group with a different key is opened and
                // closed instead, and no scheduler or callback is remembered.
                if (prefetchItem != null) {
                    ui.startGroup(1743490539)
                    ui.startGroup(887527095)

                    val scheduler: PrefetchRunner
                    // Under the Robolectric fingerprint the scheduler is not tied to any View.
                    if (Build.FINGERPRINT == "robolectric") {
                        ui.startGroup(1345548711)
                        var storedScheduler: Any? = ui.rememberedValue()
                        if (storedScheduler === empty) {
                            storedScheduler = RobolectricPrefetchScheduler()
                            ui.updateRememberedValue(storedScheduler)
                        }
                        scheduler = storedScheduler as RobolectricPrefetchScheduler
                        ui.endGroup(false)
                    } else {
                        ui.startGroup(1345729441)
                        val view = ui.consume(AndroidCompositionLocals.localView) as View
                        val viewChanged = ui.changed(view)
                        var storedScheduler: Any? = ui.rememberedValue()
                        // The scheduler is looked up again whenever the consumed View instance
                        // differs from the previous pass.
                        if (viewChanged || storedScheduler === empty) {
                            // Reuse the scheduler cached on the view, creating and caching one if absent
                            storedScheduler = view.getTag(R.id.compose_prefetch_scheduler)
                                    as? PrefetchRunner
                                ?: ViewPrefetchScheduler(view)
                                    .also {
                                        // Storing the scheduler as a view tag lets later lookups
                                        // on the same View reuse this instance instead of creating
                                        // another.
                                        view.setTag(
                                            R.id.compose_prefetch_scheduler,
                                            it
                                        )
                                    }
                            ui.updateRememberedValue(storedScheduler)
                        }
                        scheduler = storedScheduler as PrefetchRunner
                        ui.endGroup(false)
                    }
                    ui.endGroup(false)

                    val keys = arrayOf<Any?>(
                        prefetchItem,
                        prefetchState,
                        cacheHolder,
                        scheduler
                    )

                    // Non-short-circuit or makes every changed check run on every pass, even after
                    // an earlier one returns true.
                    val keysChanged = ui.changed(prefetchItem) or
                        ui.changedInstance(prefetchState) or
                        ui.changedInstance(cacheHolder) or
                        ui.changedInstance(scheduler)
                    var storedCallback: Any? = ui.rememberedValue()
                    if (keysChanged || storedCallback === empty) {
                        val callback = PrefetchCallback(
                            prefetchItem,
                            prefetchState,
                            cacheHolder,
                            scheduler,
                            3.toByte()
                        )
                        ui.updateRememberedValue(callback)
                        storedCallback = callback
                    }

                    // The keys array lists the same four values that decide whether the callback
                    // is rebuilt.
                    @Suppress("UNCHECKED_CAST")
                    EffectRunner.rememberFunctionKeys(
                        keys,
                        storedCallback as Function1<Any?, Any?>,
                        ui
                    )
                    ui.endGroup(false)
                } else {
                    ui.startGroup(1744076749)
                    ui.endGroup(false)
                }

                val prefetchConfig = PrefetchConfig.defaultValue

                // If then returns null, the base modifier is used unchanged.
                val layoutModifier = if (prefetchItem != null) {
                    baseModifier.then(
                        TraversablePrefetchStateElement(
                            prefetchItem
                        )
                    ) ?: baseModifier
                } else {
                    baseModifier
                }

                // The scroll handler is rebuilt when either the prefetch state or the list state
                // changes.
                val handlerChanged = ui.changed(prefetchState) or ui.changed(listState)
                var storedHandler: Any? = ui.rememberedValue()
                if (handlerChanged || storedHandler === empty) {
                    storedHandler = ScrollHandler(
                        prefetchState,
                        listState,
                        6.toByte()
                    )
                    ui.updateRememberedValue(storedHandler)
                }

                @Suppress("UNCHECKED_CAST")
                PaddingModifiers.stateLayout(
                    cacheHolder,
                    layoutModifier,
                    storedHandler as Function2<Any?, Any?, Any?>,
                    ui,
                    8
                )

                return Unit
            }

            else -> {

                // In this branch scope, not composer, supplies the base modifier.
                val colorValue = state as ColorValue
                val stream = modifier as Stream
                val selectedItem = callbacks as SelectedItem
                val key = selectedItem.key
                val renderHolder = extra as RenderHolder
                val baseModifier = scope as Modifier3
                val ui = composer as UiComposer

                ui.startGroup(-84507373)

                // The motion state is rebuilt only when the consumed reduce-motion Boolean changes
                // between passes.
                val booleanValue =
                    ui.consume(SettingsKeys.reduceMotion) as Boolean

                val motionChanged = ui.changedBoolean(booleanValue)
                var storedMotion: Any? = ui.rememberedValue()
                if (motionChanged || storedMotion === empty) {
                    storedMotion = ReduceMotionState(
                        booleanValue
                    )
                    ui.updateRememberedValue(storedMotion)
                }
                val motionState = storedMotion as ReduceMotionState

                // flag is false only when colorValue.value is exactly 16, and that case always
                // takes the empty-modifier path.
                val flag =
                    colorValue.value != 16L

                val result: Modifier3
                // Evaluation is short-circuit, so stream.hasFocus and the isCollapsed check run
                // only when the window is focused.
                if (
                    (ui.consume(SettingsKeys.windowState) as WindowStateImpl).isFocused() &&
                    stream.hasFocus() &&
                    TextClassificationUtils.isCollapsed(key) &&
                    flag
                ) {
                    ui.startGroup(-707487962)

                    val track = selectedItem.track
                    val range = TextClassificationUtils(key)

                    // The coroutine block captures only motionState, so it is rebuilt only when
                    // that instance changes, while the effect itself is keyed on track and range.
                    val contextChanged = ui.changedInstance(motionState)
                    var storedBlock: Any? = ui.rememberedValue()
                    if (contextChanged || storedBlock === empty) {
                        storedBlock = WithContextBlock(
                            8.toByte(),
                            motionState,
                            null
                        )
                        ui.updateRememberedValue(storedBlock)
                    }

                    @Suppress("UNCHECKED_CAST")
                    EffectRunner.rememberCoroutineKeyed(
                        track,
                        range,
                        storedBlock as Function2<Any?, Any?, Any?>,
                        ui
                    )

                    // The draw block is rebuilt if any of its five captured values changes; every
                    // check runs because or does not short-circuit.
                    val drawChanged = ui.changedInstance(motionState) or
                        ui.changedInstance(renderHolder) or
                        ui.changed(selectedItem) or
                        ui.changedInstance(stream) or
                        ui.changed(colorValue)
                    var storedDraw: Any? = ui.rememberedValue()
                    if (drawChanged || storedDraw === empty) {
                        val drawBlock = OverlayDrawBlock(
                            motionState,
                            renderHolder,
                            selectedItem,
                            stream,
                            colorValue,
                            2.toByte()
                        )
                        ui.updateRememberedValue(drawBlock)
                        storedDraw = drawBlock
                    }

                    @Suppress("UNCHECKED_CAST")
                    result = ButtonComposable.applyGraphicsLayer(
                        baseModifier,
                        storedDraw as Function1<Any?, Any?>
                    )
                    ui.endGroup(false)
                } else {
                    // When any condition fails, no effect is launched and the empty modifier is
                    // returned.
                    ui.startGroup(-705473241)
                    ui.endGroup(false)
                    result = ModifierCompanion.instance
                }

                // Closes the outer group opened before reading reduce motion, on both paths.
                ui.endGroup(false)
                return result
            }
        }
    }
}
