/*
 * Draws the music screen inside a box-with-constraints scope: an outer column holds a weighted
 * screen column and, below it, the click wheel sized from the box's constraints. The screen column
 * shows a header, an optional dismissible notice and a content box whose child depends on
 * state.value.mode. IdleState shows a search field, an optional message and a track list.
 * PlaylistSource shows a name field and a track list, OpenPlaylist shows playlist content, and any
 * other mode shows a plain track list. Callbacks are kept in composer slots and rebuilt only when
 * their inputs change. Every start of a node or group must be closed by a matching composer.end,
 * in the same order, on every path.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import kotlin.text.isBlank
import androidx.compose.foundation.layout.BoxWithConstraintsScope as BoxConstraintsScope
import androidx.compose.foundation.lazy.LazyListScope as ItemListScope
import androidx.compose.foundation.lazy.LazyListState as Batcher
import androidx.compose.runtime.Composer as Composer2
import androidx.compose.runtime.MutableIntState as CounterState
import androidx.compose.runtime.State as MutableValueState
import unnamed.MusicScreen.Detail as OpenPlaylist
import unnamed.MusicScreen.Home as IdleState
import unnamed.MusicScreen.NewPlaylist as PlaylistSource
import unnamed.MusicScreenMenu as InitialScreenState

/** Body of the YouTube screen: header, optional notice, the current mode's content and the click wheel. */
internal class SearchScreenLambda(
    val palette: IpodSkin,
    val onBack: () -> Unit,
    val state: MutableValueState<InitialScreenState>,
    val onNavigate: YoutubeRadioViewModel,
    val modifier: Batcher,
    val items: List<*>,
    val selectedIndex: Int,
    val callbacks: CounterState,
    val onDismiss: () -> Unit,
) : Function3<BoxConstraintsScope, Composer2, Int, Unit> {
    /**
     * The casts are unchecked because remembered slot values come back as Any? and are cast to the
     * function types the child composables take.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(localBoxWithConstraintsScope: BoxConstraintsScope, composer: Composer2, changed: Int) {
        // dirty starts from the caller's change flags and may gain the scope's own change bit
        // below.
        var dirty = changed
        if ((dirty and 6) == 0) {
            // When the caller left the bits under mask 6 clear, the composer is asked instead: a
            // changed scope adds 4, an unchanged one adds 2, so changed = 0 with the same scope
            // gives dirty = 2.
            dirty = dirty or if (composer.changed(localBoxWithConstraintsScope)) 4 else 2
        }
        // Tracing dirty = 2: 2 and 0x13 is 2, not 18, so the second argument is true; when
        // shouldExecute returns false, skipToGroupEnd at the bottom keeps the previous output.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            // The scale depends on both the box's max width and max height, and it is passed to
            // the click wheel and its controls at the end.
            val scale = wheelScale(localBoxWithConstraintsScope.maxWidth(), localBoxWithConstraintsScope.maxHeight())

            // Outer column: the screen on top, the click wheel below.
            val outerPolicy = columnMeasurePolicy(arrangeTop, alignStart, composer, 0)
            val outerKeyHash = composer.compoundKeyHash.hashCode()
            val outerLocals = composer.currentLocals()
            val outerModifier = materializeModifier(composer, fillMaxSizeModifier)
            // Opens the outer column node; the composer.end(true) just before the else branch
            // closes it, after the click wheel has been emitted inside it.
            composer.startReusableNode()
            // inserting is true when this position is composed for the first time, so a node is
            // created then; later compositions reuse the existing node and only update it.
            if (composer.inserting) {
                composer.createNode(layoutNodeFactory)
            } else {
                composer.useNode()
            }
            // The node then receives its measure policy, composition locals, key hash and
            // materialized modifier, in the same order each time.
            updateNode(composer, outerPolicy, setMeasurePolicy)
            updateNode(composer, outerLocals, setLocals)
            updateNode(composer, outerKeyHash, setKeyHash)
            applyKeyHash(composer)
            updateNode(composer, outerModifier, setModifier)

            // Screen column with the skin's rounded background.
            val screenModifier = skinScreen(
                clipTo(paddingSymmetric(fillMaxWidth(weightModifier(1.0f), 1.0f), 18.0f, 10.0f), roundedShape(20.0f)),
                palette,
                20.0f
            )
            // The screen column has weight 1 in the outer column, so it takes the space the wheel
            // leaves; its modifier also pads it by 18 and 10, clips it to a 20 radius shape and
            // applies the palette's screen background.
            val screenPolicy = columnMeasurePolicy(arrangeTop, alignStart, composer, 0)
            val screenKeyHash = composer.compoundKeyHash.hashCode()
            val screenLocals = composer.currentLocals()
            val screenMaterialized = materializeModifier(composer, screenModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(layoutNodeFactory)
            } else {
                composer.useNode()
            }
            updateNode(composer, screenPolicy, setMeasurePolicy)
            updateNode(composer, screenLocals, setLocals)
            updateKeyHash(screenKeyHash, composer, setKeyHash, composer)
            updateNode(composer, screenMaterialized, setModifier)

            // Header
            val root = if (state.value.mode == IdleState) "Menu" else "YouTube"
            // The header's left label is Menu only in IdleState mode; the title always comes from
            // the current mode, and tapping back calls onBack.
            val title = state.value.mode.title
            ComposeTitleSubtitle(0, composer, palette, root, title, onBack)

            // Both branches open a replace group with its own key, so the composer keeps the slots
            // of the notice and no-notice cases apart even when the notice comes and goes.
            val notice = state.value.notice
            if (notice == null) {
                composer.startReplaceGroup(1964917239)
                composer.end(false)
            } else {
                composer.startReplaceGroup(1964917240)
                val viewModelChanged = composer.changedInstance(onNavigate)
                var dismissNotice = composer.rememberedValue()
                // The dismiss callback is rebuilt on first composition (empty slot) or when the
                // view model instance changes, so it never holds an older view model.
                if (viewModelChanged || dismissNotice === emptySlot) {
                    dismissNotice = ViewModelAction(6.toByte(), onNavigate)
                    composer.updateRememberedValue(dismissNotice)
                }
                ComposeTextAction(notice, dismissNotice as () -> Unit, palette, composer, 0)
                composer.end(false)
            }

            // Content box filling the rest of the screen.
            val contentModifier = fillMaxWidth(weightModifier(1.0f), 1.0f)
            // The content box also has weight 1, so it fills whatever height is left under the
            // header and the notice.
            val boxPolicy = boxMeasurePolicy(alignTopStart, false)
            val boxKeyHash = composer.compoundKeyHash.hashCode()
            val boxLocals = composer.currentLocals()
            val boxMaterialized = materializeModifier(composer, contentModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(layoutNodeFactory)
            } else {
                composer.useNode()
            }
            updateNode(composer, boxPolicy, setMeasurePolicy)
            updateNode(composer, boxLocals, setLocals)
            updateKeyHash(boxKeyHash, composer, setKeyHash, composer)
            updateNode(composer, boxMaterialized, setModifier)

            // The mode is read once; IdleState is matched by equality and the other two cases by
            // type, and each case opens its own replace group.
            val mode = state.value.mode
            if (mode == IdleState) {
                composer.startReplaceGroup(-180523258)
                val columnPolicy = columnMeasurePolicy(arrangeTop, alignStart, composer, 0)
                val columnKeyHash = composer.compoundKeyHash.hashCode()
                val columnLocals = composer.currentLocals()
                val columnModifier = materializeModifier(composer, fillMaxSizeModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(layoutNodeFactory)
                } else {
                    composer.useNode()
                }
                updateNode(composer, columnPolicy, setMeasurePolicy)
                updateNode(composer, columnLocals, setLocals)
                updateKeyHash(columnKeyHash, composer, setKeyHash, composer)
                updateNode(composer, columnModifier, setModifier)

                // The query text comes from the search state, and its two callbacks differ only in
                // the selector byte, 0 for changes and 1 for submit.
                val query = state.value.search.query
                val queryActionChanged = composer.changedInstance(onNavigate)
                // Slots are read in call order, so these two rememberedValue calls must keep their
                // order across compositions or each would read the other's callback.
                var onQueryChange = composer.rememberedValue()
                if (queryActionChanged || onQueryChange === emptySlot) {
                    onQueryChange = SearchFieldAction(onNavigate, 0.toByte())
                    composer.updateRememberedValue(onQueryChange)
                }
                val submitActionChanged = composer.changedInstance(onNavigate)
                var onSubmit = composer.rememberedValue()
                if (submitActionChanged || onSubmit === emptySlot) {
                    onSubmit = SearchFieldAction(onNavigate, 1.toByte())
                    composer.updateRememberedValue(onSubmit)
                }
                ComposeSearchAction(
                    query,
                    onQueryChange as (String) -> Unit,
                    onSubmit as (String) -> Unit,
                    palette, null, false,
                    composer, 0, 48
                )

                // Precedence: an explicit search message wins, then a blank query shows the
                // prompt, then a finished search with no items shows the not-found text. For
                // example, query "abc" with isLoading false and empty items gives Nothing found
                // for "abc", while a search still loading gives null.
                val message = when {
                    state.value.search.message != null -> state.value.search.message
                    state.value.search.query.isBlank() ->
                        "Search YouTube for any song. It streams, like a podcast, and plays here."

                    !state.value.search.isLoading && items.isEmpty() ->
                        "Nothing found for \"${state.value.search.query}\"."

                    else -> null
                }
                // A null message still opens and closes an empty group, so the group structure
                // keeps the same shape in both cases.
                if (message != null) {
                    composer.startReplaceGroup(-1971934561)
                    // Copies the body style from the type scale and swaps in the palette's text
                    // color; the remaining arguments leave the other style fields as they were.
                    val style = copyTextStyle(
                        composer.consume(localTypeScale).body,
                        palette.textColor, 0L, null, null, null, 0L, 0, 0L, null, 16777214
                    )
                    ComposeTextButton(
                        message, paddingAll(emptyModifier, 16.0f), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        style, composer, 48, 0, 131068
                    )
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-1971785637)
                    composer.end(false)
                }

                // Non-short-circuiting or makes every changed call run on each composition, so
                // each one records its current value even when an earlier one already reported a
                // change.
                val listChanged = composer.changedInstance(items) or composer.changedInt(selectedIndex) or
                    composer.changed(palette) or composer.changed(callbacks) or composer.changedInstance(onNavigate)
                var content = composer.rememberedValue()
                if (listChanged || content === emptySlot) {
                    // The list content is rebuilt only when one of the five inputs above changed;
                    // the trailing byte selects the variant, 0 here, 1 for PlaylistSource and 2
                    // for the fallback mode.
                    content = TrackListContent(items, selectedIndex, palette, callbacks, onNavigate, 0.toByte())
                    composer.updateRememberedValue(content)
                }
                // The field named modifier, a Batcher, is passed as the second argument, after the
                // fill-size modifier.
                ComposeItemList(
                    fillMaxSizeModifier, modifier, null, null, null, null, false, null,
                    content as (ItemListScope) -> Unit, composer, 6, 508
                )
                // end(true) closes the column node first, then end(false) closes the replace group
                // opened for this mode.
                composer.end(true)
                composer.end(false)
            } else if (mode is PlaylistSource) {
                composer.startReplaceGroup(-180477267)
                val columnPolicy = columnMeasurePolicy(arrangeTop, alignStart, composer, 0)
                val columnKeyHash = composer.compoundKeyHash.hashCode()
                val columnLocals = composer.currentLocals()
                val columnModifier = materializeModifier(composer, fillMaxSizeModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(layoutNodeFactory)
                } else {
                    composer.useNode()
                }
                updateNode(composer, columnPolicy, setMeasurePolicy)
                updateNode(composer, columnLocals, setLocals)
                updateKeyHash(columnKeyHash, composer, setKeyHash, composer)
                updateNode(composer, columnModifier, setModifier)

                // Reuses the search-field composable for the playlist name, with the placeholder
                // "Playlist name" and the flag set to true.
                val playlistName = state.value.playlistName
                val nameActionChanged = composer.changedInstance(onNavigate)
                var onNameChange = composer.rememberedValue()
                if (nameActionChanged || onNameChange === emptySlot) {
                    // Name edits go through ViewModelInputAction with byte 18, while saving uses
                    // SearchFieldAction with byte 2, each kept in its own slot.
                    onNameChange = ViewModelInputAction(18.toByte(), onNavigate)
                    composer.updateRememberedValue(onNameChange)
                }
                val saveActionChanged = composer.changedInstance(onNavigate)
                var onSave = composer.rememberedValue()
                if (saveActionChanged || onSave === emptySlot) {
                    onSave = SearchFieldAction(onNavigate, 2.toByte())
                    composer.updateRememberedValue(onSave)
                }
                ComposeSearchAction(
                    playlistName,
                    onNameChange as (String) -> Unit,
                    onSave as (String) -> Unit,
                    palette, "Playlist name", true,
                    composer, 221184, 0
                )

                // Same inputs and rebuild rule as the IdleState list, but the content gets
                // selector byte 1.
                val listChanged = composer.changedInstance(items) or composer.changedInt(selectedIndex) or
                    composer.changed(palette) or composer.changed(callbacks) or composer.changedInstance(onNavigate)
                var content = composer.rememberedValue()
                if (listChanged || content === emptySlot) {
                    content = TrackListContent(items, selectedIndex, palette, callbacks, onNavigate, 1.toByte())
                    composer.updateRememberedValue(content)
                }
                ComposeItemList(
                    fillMaxSizeModifier, modifier, null, null, null, null, false, null,
                    content as (ItemListScope) -> Unit, composer, 6, 508
                )
                composer.end(true)
                composer.end(false)
            } else if (mode is OpenPlaylist) {
                // No column node here: the list goes straight into the box, and the mode object
                // itself is an input because PlaylistContent receives it.
                composer.startReplaceGroup(-1298918842)
                val listChanged = composer.changedInstance(mode) or composer.changed(palette) or
                    composer.changedInstance(items) or composer.changedInt(selectedIndex) or
                    composer.changed(callbacks) or composer.changedInstance(onNavigate)
                var content = composer.rememberedValue()
                if (listChanged || content === emptySlot) {
                    content = PlaylistContent(items, mode, palette, selectedIndex, callbacks, onNavigate)
                    composer.updateRememberedValue(content)
                }
                ComposeItemList(
                    fillMaxSizeModifier, modifier, null, null, null, null, false, null,
                    content as (ItemListScope) -> Unit, composer, 6, 508
                )
                composer.end(false)
            } else {
                // Every other mode falls through to a plain track list with selector byte 2.
                composer.startReplaceGroup(-1296963393)
                val listChanged = composer.changedInstance(items) or composer.changedInt(selectedIndex) or
                    composer.changed(palette) or composer.changed(callbacks) or composer.changedInstance(onNavigate)
                var content = composer.rememberedValue()
                if (listChanged || content === emptySlot) {
                    content = TrackListContent(items, selectedIndex, palette, callbacks, onNavigate, 2.toByte())
                    composer.updateRememberedValue(content)
                }
                ComposeItemList(
                    fillMaxSizeModifier, modifier, null, null, null, null, false, null,
                    content as (ItemListScope) -> Unit, composer, 6, 508
                )
                composer.end(false)
            }

            // Loading indicator centred over the search results.
            if (state.value.search.isLoading && state.value.mode == IdleState) {
                // Shown only while a search is loading in IdleState; it is emitted after the list
                // in the same box, so it is drawn on top, centered, at size 28 in the accent
                // color.
                composer.startReplaceGroup(-1296436889)
                ComposeCodeCountdown(
                    sizeModifier(BoxChildScope.align(emptyModifier, alignCenter), 28.0f),
                    palette.accentColor, 2.0f, 0L, 0, 0.0f, composer, 384, 56
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-1296281207)
                composer.end(false)
            }
            // Closes the content box node and then the screen column node, in the reverse of the
            // order they were opened.
            composer.end(true)
            composer.end(true)

            // The click wheel is the second child of the outer column, sized by scale; its
            // controls get the items, selection, view model, callbacks, onBack, onDismiss and
            // scale.
            ComposeClickWheel(
                scale, null, null,
                composableLambda(
                    273706058,
                    WheelControls(items, selectedIndex, onNavigate, callbacks, onBack, onDismiss, scale, 1.toByte()),
                    composer
                ),
                composer, 3072
            )
            composer.end(true)
        } else {
            // A skipped run leaves everything emitted in this group as it was on the previous
            // composition.
            composer.skipToGroupEnd()
        }
    }
}
