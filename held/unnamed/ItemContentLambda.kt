/*
 * Renders one chat message as a rounded column filled with the palette's surface colour, then
 * chooses one of four row renderers for the message. The choice runs in order: own messages, then
 * messages with a gameId, then pending placements, and finally ordinary cards that may link to
 * another message through mediaRef. Each branch sits in its own replace group with a distinct key.
 * The column node is opened with startNode and closed by the final endGroup(true), so everything
 * emitted in between becomes a child of that node.
 */
package unnamed

/**
 * Receives (composer, changed) when invoked; the twelve captured values are the message, its list
 * context and the callbacks handed down to the row composables.
 */
class ItemContentLambda(
    private val background: ValueState<*>,
    private val item: ChatMessage,
    private val listModel: TogetherState,
    private val onSelect: Function1<*, *>,
    private val selectedKey: String?,
    private val onRemove: Function1<*, *>,
    private val colors: ThemeScope,
    private val onLongPress: Function1<*, *>,
    private val index: Int,
    private val selectedIndex: Int,
    private val selectedId: String?,
    private val indexById: Map<String, Int>,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as UiComposer
        val changed = (p2 as Number).toInt()
        // Only the low two bits of changed are passed on; if shouldExecute returns false, the
        // whole body is skipped through skipToGroupEnd in the else branch.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val shape = Shapes.rounded(10.0f)
            val clipped = ModifierOps.clip(EmptyModifier.INSTANCE, shape)
            val listModifier = Backgrounds.background(
                clipped,
                (background.value as ChatPalette).surface,
                ShapeDefaults.RECTANGLE
            )
            val measurePolicy = ColumnLayout.measurePolicy(Arrangements.TOP, SharedLambda.ALIGN_START, composer, 0)
            val keyHash = composer.compoundKeyHash.hashCode()
            val locals = composer.currentLocals()
            val modifier = ModifierOps.materialize(composer, listModifier)

            // Emit the column node that hosts the message content
            composer.startNode()
            // On first composition a new layout node is created; on recomposition the existing
            // node is reused and only the updates below are applied.
            if (composer.inserting) {
                composer.createNode(SharedFactory.LAYOUT_NODE)
            } else {
                composer.useNode()
            }
            NodeUpdater.set(composer, measurePolicy, SharedLambda.SET_MEASURE_POLICY)
            NodeUpdater.set(composer, locals, SharedLambda.SET_LOCALS)
            NodeUpdater.set(composer, keyHash, SharedLambda.SET_KEY_HASH)
            // Keep these calls in this order: measure policy, locals and key hash are applied
            // before the sync, and the modifier after it.
            NodeUpdater.sync(composer)
            NodeUpdater.set(composer, modifier, SharedLambda.SET_MODIFIER)

            val message = item
            val mine = message.isOwn()
            val gid = message.gameId
            if (mine) {
                // Each branch uses a different group key so the slot state of one row kind is
                // never reused for another when a message changes kind.
                composer.startReplaceGroup(-2095771545)
                OwnMessageRow(message, listModel.friend, composer, 0)
                composer.endGroup(false)
            } else {
                var linked: ChatMessage? = null
                if (gid != null) {
                    composer.startReplaceGroup(-2095767615)
                    val games = listModel.games
                    val size = games.size
                    var game: Any? = null
                    var i = 0
                    // Linear search for the game whose id equals the message's gameId; if none
                    // matches, game stays null and GameMessageRow receives null.
                    while (i < size) {
                        val candidate = games[i]
                        i++
                        if ((candidate as GameInfo).id == gid) {
                            game = candidate
                            break
                        }
                    }
                    GameMessageRow(
                        game as GameInfo?,
                        message.payload,
                        listModel.friend,
                        listModel.onInvite,
                        onSelect,
                        composer,
                        0
                    )
                    composer.endGroup(false)
                } else {
                    val pending = message.isPending()
                    val empty = ComposerDefaults.EMPTY
                    if (pending) {
                        composer.startReplaceGroup(-2095758208)
                        // Marks the chip as selected when its placementId equals selectedKey; two
                        // null values also compare equal here.
                        val selected = message.placementId == selectedKey
                        // Uses the non-short-circuit or so that both change checks run on every
                        // pass; the remove action is rebuilt only when the message instance or
                        // onRemove changed, or when the slot still holds the empty marker.
                        val invalid = composer.changedInstance(message) or composer.changed(onRemove)
                        var action = composer.rememberedValue()
                        if (invalid || action === empty) {
                            action = MessageActionLambda(message, onRemove, 0.toByte())
                            composer.updateRememberedValue(action)
                        }
                        PlacementChip(message, selected, action as Function0<*>, composer, 0)
                        composer.endGroup(false)
                    } else {
                        composer.startReplaceGroup(-2095753985)
                        val friend = listModel.friend
                        val mediaRef = message.mediaRef
                        if (mediaRef != null) {
                            // Resolves the referenced message through indexById; when mediaRef is
                            // null or unknown, linked stays null and the card renders without a
                            // linked message.
                            val position = indexById[mediaRef]
                            if (position != null) {
                                linked = listModel.messages[position] as ChatMessage
                            }
                        }
                        // Same remember pattern as the pending branch, but it wraps onLongPress
                        // with mode byte 1 instead of onRemove with mode byte 0.
                        val invalid = composer.changedInstance(message) or composer.changed(onLongPress)
                        var action = composer.rememberedValue()
                        if (invalid || action === empty) {
                            action = MessageActionLambda(message, onLongPress, 1.toByte())
                            composer.updateRememberedValue(action)
                        }
                        CardMessageRow(
                            message,
                            friend,
                            linked,
                            colors,
                            action as Function0<*>,
                            listModel.mediaState,
                            composer,
                            262144
                        )
                        composer.endGroup(false)
                    }
                }
            }
            val label = selectedId
            // The invite animation shows only on the row whose index equals selectedIndex, and
            // only while selectedId is non-null; otherwise an empty group with another key keeps
            // the group structure balanced.
            if (index == selectedIndex && label != null) {
                composer.startReplaceGroup(-2095741676)
                AnimateInvite(label, composer, 0)
            } else {
                composer.startReplaceGroup(-543464255)
            }
            // Closes whichever replace group was opened just above; the endGroup(true) that
            // follows closes the column node opened by startNode.
            composer.endGroup(false)
            composer.endGroup(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
