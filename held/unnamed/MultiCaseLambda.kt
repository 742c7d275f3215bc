/*
 * Packs many unrelated one-argument callbacks into a single function class. The constructor stores
 * a small type code and one captured receiver, and invoke casts both the receiver and the argument
 * to the types that case expects and then runs its body. Callers pick the behaviour by the code
 * they construct with, so a code paired with the wrong receiver fails with a ClassCastException
 * when invoked. Cases that produce a value return it directly, and the rest fall through to return
 * Unit.
 */
package unnamed

import android.content.Intent
import android.content.res.Resources
import android.os.CancellationSignal
import com.garmetix.engine.NativeAudioEngine
import java.lang.reflect.Method
import java.util.TimeZone
import java.util.concurrent.CompletableFuture
import kotlin.collections.AbstractCollection
import kotlin.collections.AbstractMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastKt
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.future.FutureKt
import kotlinx.coroutines.internal.ExceptionsConstructorKt
import kotlinx.coroutines.launch

/**
 * type selects the branch in invoke, and target is the receiver that the branch casts; both are
 * fixed at construction.
 */
class MultiCaseLambda constructor(
    val type: Byte,
    val target: Any?
): (Any?) -> Any? {

    /**
     * Fixes the code at 24, so invoke formats each edit command it is given against failedCommand.
     */
    constructor(failedCommand: EditCommand, processor: EditProcessor) : this(24, failedCommand)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? {
        val receiver = target
        when (type.toInt()) {
            // Codes 0 and 1 pass the receiver and the argument unchanged to helper a and return
            // its result.
            0 -> return AbstractCollection.a(receiver as AbstractCollection<*>, argument)
            1 -> return AbstractMap.a(receiver as AbstractMap<*, *>, argument as Map.Entry<*, *>?)
            2 -> {
                val lines = receiver as AlignmentLines
                val child = argument as AlignmentLinesOwner
                // Children that were never placed contribute no alignment lines.
                if (child.placeOrder() != Int.MAX_VALUE) {
                    // A dirty child is laid out first, so its line map is current before it is
                    // read.
                    if (child.alignmentLines().dirty) {
                        child.layoutChildren()
                    }
                    // Copies each of the child's own lines at the position its map records,
                    // relative to the child's inner coordinator.
                    for (entry in child.alignmentLines().lineMap.entries) {
                        lines.addAlignmentLine(
                            entry.key as AlignmentLine,
                            (entry.value as Number).toInt(),
                            child.innerCoordinator()
                        )
                    }
                    // Then walks outward through every coordinator that wraps the child, stopping
                    // before this owner's inner coordinator, and re-adds each line that an
                    // intermediate coordinator reports. The !! assumes the chain reaches the owner
                    // before wrappedBy becomes null.
                    var coordinator = child.innerCoordinator().wrappedBy!!
                    while (coordinator != lines.owner.innerCoordinator()) {
                        for (line in lines.alignmentLinesMap(coordinator).keys) {
                            lines.addAlignmentLine(
                                line as AlignmentLine,
                                lines.positionFor(coordinator, line),
                                coordinator
                            )
                        }
                        coordinator = coordinator.wrappedBy!!
                    }
                }
            }
            3 -> {
                val request = receiver as FocusRequest
                // Returns whatever the focus target's requestFocus yields for the request's
                // direction.
                return (argument as FocusTarget).requestFocus(request.direction)
            }
            4 -> return (receiver as UiTextResolver).resolve((argument as UiText).key)
            5 -> {
                val resources = receiver as Resources
                return UiTexts.asString(argument as UiText, resources)
            }
            6 -> {
                // Marks the node as a cursor handle anchored at its middle, at the provider's
                // current offset.
                val provider = receiver as OffsetProvider
                (argument as SemanticsReceiver).set(
                    SelectionSemantics.handleInfo,
                    SelectionHandleInfo(HandleType.Cursor, provider.provide(), HandleAnchor.Middle, true)
                )
            }
            7 -> (receiver as DensityAware).updateDensity(argument as DensityInfo)
            8 -> {
                val viewModel = receiver as ResultViewModel
                val result = argument as ActivityResultData
                // -1 is Activity.RESULT_OK. Any other result code passes a null intent to the
                // launched task.
                val intent: Intent? = if (result.resultCode == -1) result.data else null
                // The work runs in a coroutine on the view model's scope, so invoke returns before
                // that work finishes.
                ScopeProvider.scopeOf(viewModel).launch(
                    block = LaunchTask(viewModel, intent, null, 5.toByte()) as suspend CoroutineScope.() -> Unit
                )
            }
            9 -> {
                val node: ModifierNode = receiver as EventModifierNode
                val event = argument as NodeEvent
                // Events that arrive after the node is detached are ignored.
                if (node.isAttached) {
                    node.coroutineScope().launch(
                        block = LaunchTask(node, event, null, 6.toByte()) as suspend CoroutineScope.() -> Unit
                    )
                }
            }
            10 -> return BroadcastKt.a(receiver as ReceiveChannel<*>, argument as Throwable?)
            11 -> {
                val message = receiver as PhotoMessage
                Semantics.setContentDescription(
                    argument as SemanticsReceiver,
                    if (message.isOwn) "Your photo" else "Photo"
                )
            }
            12 -> {
                val option = receiver as PlaybackSpeedOption
                Semantics.setContentDescription(
                    argument as SemanticsReceiver,
                    "Playback speed " + option.speed + "×"
                )
            }
            13 -> {
                val writer = receiver as MessageLogWriter
                val message = argument as PhotoMessage
                // The trailing newline puts each encoded message on its own line when entries are
                // appended.
                return writer.json.encodeToString(PhotoMessage.serializer(), message) + "\n"
            }
            14 -> {
                val bridge = receiver as MediaControlBridge
                // The when is exhaustive over PlayerAction, so a new action type must add a
                // command here. Seek converts seconds to milliseconds; for example, 12 becomes
                // 12000.
                val command = when (val action = argument as PlayerAction) {
                    PlayAction -> PlayerCommand("play")
                    PauseAction -> PlayerCommand("pause")
                    NextAction -> PlayerCommand("next")
                    PreviousAction -> PlayerCommand("previous")
                    is SeekAction -> PlayerCommand("seek", action.seconds * 1000L)
                }
                bridge.scope.launch(
                    block = LaunchTask(bridge, command, null, 14.toByte()) as suspend CoroutineScope.() -> Unit
                )
            }
            15 -> {
                val stream = receiver as AudioStream
                val position = argument as Long
                // The handle of a closed stream is not touched; otherwise the range from 0 to the
                // given position is passed to the engine.
                if (!stream.closed) {
                    NativeAudioEngine.streamAddRange(stream.handle, stream.id, 0L, position)
                }
            }
            16 -> {
                val deferred = receiver as CompletableDeferred<Boolean>
                // complete has no effect once the deferred is already completed, so only the first
                // value counts.
                deferred.complete(argument as Boolean)
            }
            17 -> {
                val matrix = receiver as BitMatrix
                val scope = argument as DrawingScope
                val size = matrix.size
                // For example, a 300-unit shorter side over 25 modules gives 12-unit cells; the
                // grid fits the shorter side.
                val cellSize = SizeMath.minDimension(scope.size()) / size
                for (row in 0 until size) {
                    for (column in 0 until size) {
                        // Bits are packed 32 per int, row-major, with rowSize ints per row. Column
                        // 40 of row 2 with rowSize 2 reads word 1 + 4 = 5, bit 8.
                        val index = column / 32 + matrix.rowSize * row
                        if (((matrix.bits[index] ushr (column and 0x1f)) and 1) != 0) {
                            // Offsets and sizes are packed as two raw float bit patterns in one long.
                            val topLeft = ((column * cellSize).toRawBits().toLong() shl 32) or
                                ((row * cellSize).toRawBits().toLong() and 0xffffffffL)
                            // Each square is half a unit larger than its cell, so neighbouring
                            // filled squares overlap.
                            val side = 0.5f + cellSize
                            val rectSize = (side.toRawBits().toLong() shl 32) or
                                (side.toRawBits().toLong() and 0xffffffffL)
                            DrawingScope.drawRect(scope, ColorValues.black, topLeft, rectSize, 120)
                        }
                    }
                }
            }
            18 -> {
                val signal = receiver as CancellationSignal
                // Only a non-null cause cancels the signal; a null argument leaves it untouched.
                if ((argument as Throwable?) != null) {
                    signal.cancel()
                }
            }
            19 -> {
                (receiver as RefreshController).refresh()
            }
            20 -> {
                val cache = receiver as JournalCache
                val zone: TimeZone = TimeZones.standard
                cache.hasJournalErrors = true
            }
            21 -> {
                (receiver as DiskJournalCache).hasJournalErrors = true
            }
            22 -> {
                val event = receiver as DropEvent
                val dropNode = argument as DropTargetNode
                val action: TraversalAction
                // A detached drop target is skipped together with its whole subtree.
                if (!dropNode.node.isAttached) {
                    action = TraversalAction.SkipSubtreeAndContinueTraversal
                } else {
                    val current = dropNode.currentTarget
                    if (current != null) {
                        // Applies this same case to the node's current target, so the state is
                        // cleared down the whole chain of active targets, not only on this node.
                        NodeTraversal.traverse(current as DropTargetNode, MultiCaseLambda(22, event))
                    }
                    // After both fields are cleared, ContinueTraversal lets the walk go on into
                    // the node's children.
                    dropNode.currentTarget = null
                    dropNode.lastChildNode = null
                    action = TraversalAction.ContinueTraversal
                }
                return action
            }
            23 -> {
                (receiver as PendingAction).invoke()
            }
            24 -> {
                val failed = receiver as EditCommand
                val command = argument as EditCommand
                // The failed command gets a " > " marker and every other command gets three
                // spaces, so the failed one stands out in an aligned list.
                val s1 = if (failed == command) " > " else "   "
                // Text-carrying commands print only the text length and never the text itself.
                val s2 = if (command is CommitTextCommand) {
                    StringFormatting.joinParts(
                        "CommitTextCommand(text.length=",
                        command.annotatedText.text.length,
                        command.newCursorPosition,
                        ", newCursorPosition=",
                        ")"
                    )
                } else if (command is SetComposingTextCommand) {
                    StringFormatting.joinParts(
                        "SetComposingTextCommand(text.length=",
                        command.annotatedText.text.length,
                        command.newCursorPosition,
                        ", newCursorPosition=",
                        ")"
                    )
                } else if (command is SetComposingRegionCommand) { command.toString()
                } else if (command is DeleteSurroundingTextCommand) { command.toString()
                } else if (command is DeleteSurroundingTextInCodePointsCommand) { command.toString()
                } else if (command is SetSelectionCommand) { command.toString()
                } else if (command is FinishComposingTextCommand) { "FinishComposingTextCommand()"
                } else if (command is DeleteAllCommand) { "DeleteAllCommand()"
                } else { "Unknown EditCommand: ${command::class.simpleName ?: "{anonymous EditCommand}"}"
                }
                return s1 + s2
            }
            25 -> return ExceptionsConstructorKt.d(receiver as Method, argument as Throwable?)
            26 -> return FutureKt.a(receiver as CompletableFuture<*>, argument as Throwable?)
            27 -> {
                val counter = receiver as Ref.IntRef
                val item = argument as IndexedItem
                // The increment comes after the read, so the first call yields "0:label", the next
                // "1:label", and the shared counter keeps counting across calls.
                return "${counter.element++}:${item.label}"
            }
            28 -> {
                val animation = receiver as ScaleAnimation
                val layer = argument as LayerScope
                // Reads the animations' current values each time the layer block runs.
                layer.setScaleX((animation.scaleX.current() as Number).toFloat())
                layer.setScaleY((animation.scaleY.current() as Number).toFloat())
                // Elevation follows density: 9 times the density scale, so 27 at a scale of 3.
                layer.setShadowElevation(layer.density.scale() * 9f)
            }
            else -> {
                // Every code not matched above, including any value over 28, releases the receiver
                // as a SessionHandle.
                SessionHandle.release(receiver as SessionHandle)
            }
        }
        return Unit
    }
}
