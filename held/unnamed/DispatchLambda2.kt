/*
 * Wraps one of many behaviours in a single two-argument function object; the byte id fixed at
 * construction picks the behaviour, and invoke casts the captured payload and both arguments to
 * the types that branch expects. Most branches treat o1 as a Composer2 and render content with a
 * source key, while a few read a label inside a start/end group pair and return it. Others write
 * into a shared Ref holder, pass a coroutine outcome on, send a knock, or walk a worker's pending
 * set under its lock. If the id and payload don't match, the cast throws ClassCastException.
 */
package unnamed

import android.app.RemoteAction
import android.graphics.RectF
import android.view.textclassifier.TextClassification
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.future.FutureKt

class DispatchLambda2(private val id: Byte, private val payload: Any?) : (Any?, Any?) -> Any? {

    /**
     * flags is accepted but dropped, so both constructors produce the same object for the same id
     * and payload.
     */
    constructor(id: Byte, flags: Int, payload: Any?) : this(id, payload)

    /**
     * Any id outside 0 to 20 falls to the else branch and renders ScreenContent. Branches run only
     * for their side effects return Unit.
     */
    override fun invoke(o1: Any?, o2: Any?): Any? {
        return when (this.id.toInt()) {
            0 -> {
                val callback = this.payload as Callback3
                val composer = o1 as Composer2
                ComposeSurfaces.Scaffold(callback, composer, Preconditions2.sourceKey(439))
                Unit
            }
            1 -> {
                val throwers = this.payload as ErrorThrowers
                val first = o1 as RectF
                val second = o2 as RectF
                val firstValue = Preconditions2.toCachedValue(first)
                val secondValue = Preconditions2.toCachedValue(second)
                // Both rectangles are first turned into cached values. Kind 25 returns whether
                // they intersect, and any other kind returns whether the second contains an area
                // equal to the first's.
                when (throwers.kind.toInt()) {
                    25 -> firstValue.intersects(secondValue)
                    else -> secondValue.containsArea(firstValue.area())
                }
            }
            2 -> {
                val chip = this.payload as TextChipContent
                val composer = o1 as Composer2
                CollectionUtils.chipContent(chip, composer, Preconditions2.sourceKey(1))
                Unit
            }
            3 -> {
                val flags = this.payload as FlagHolder
                val composer = o1 as Composer2
                BorderModifiers.border(flags, composer, Preconditions2.sourceKey(1))
                Unit
            }
            4 -> {
                val holder = this.payload as LabelHolder
                val composer = o1 as Composer2
                // startGroup and endGroup must pair up on the composer, so the label is read
                // between them and returned only after the group is closed.
                composer.startGroup(666084174)
                val label = holder.label
                composer.endGroup(false)
                label
            }
            5 -> {
                val action = this.payload as ClickAction
                val composer = o1 as Composer2
                action.perform(Preconditions2.sourceKey(1), composer)
                Unit
            }
            6 -> {
                val ref = this.payload as Ref.FloatRef
                val ticket = o1 as Ticket
                val floatValue = o2 as Float
                // The ticket is released before the float is stored, and whoever holds the shared
                // FloatRef reads the new value from it afterwards.
                ticket.release()
                ref.element = floatValue
                Unit
            }
            7 -> {
                val function = this.payload as (String) -> Any?
                val text = o1 as String
                function(text)
            }
            8 -> {
                // The value in o1 and the optional Throwable in o2 are passed unchanged to the
                // CompletableDeferred helper. Branch 9 does the same for a Job.
                FutureKt.e(this.payload as CompletableDeferred<Any?>, o1, o2 as Throwable?)
            }
            9 -> {
                FutureKt.c(this.payload as Job, o1, o2 as Throwable?)
            }
            10 -> {
                val padding = this.payload as ContentPadding
                val composer = o1 as Composer2
                SliderContent.slider(padding, composer, Preconditions2.sourceKey(7))
                Unit
            }
            11 -> {
                val viewModel = this.payload as PlaybackViewModel
                val first = o1 as String
                val second = o2 as String?
                val repository = viewModel.repository
                val value = repository.connectionFlow.value
                // A knock is sent only while the current connection state is ConnectedState and it
                // has a non-null friend; in every other case the call does nothing.
                val connected = if (value is ConnectedState) value else null
                if (connected != null) {
                    val friend = connected.friend
                    if (friend != null) {
                        repository.sendKnock(friend.id, first, second)
                    }
                }
                Unit
            }
            12 -> {
                val track = this.payload as Track3
                // This branch ignores o1 and reads only the delay value from o2.
                val delay = o2 as DelayValue
                track.select(delay.value)
                Unit
            }
            13 -> {
                val worker = this.payload as ScheduledExportWorker
                val set = o1 as Set<*>
                // TripleCaptureLambda may fill this ref with channels while the set is scanned.
                // Each of them is signalled after the scan, while the lock is still held.
                val ref = Ref.ObjectRef<List<SendChannel<Unit>>?>()
                synchronized(worker.lock) {
                    val pending = worker.pending
                    val function = TripleCaptureLambda(set, worker, ref, 12) as (Any?) -> Any?
                    val elements = pending.elements
                    val metadata = pending.metadata
                    // Each metadata long covers eight slots, and slot j of group i is elements[i*8
                    // + j]. With fewer than two longs, lastIndex is negative and nothing is
                    // scanned.
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            // Each metadata byte below 0x80 marks a full slot; skip groups without any
                            if ((slot.inv() shl 7) and slot and -9187201950435737472L != -9187201950435737472L) {
                                // If i < lastIndex, (i - lastIndex).inv() is non-negative, so the
                                // shift gives 0 and count is 8. If i == lastIndex, the inverse of
                                // 0 is -1, the shift gives 1 and count is 7, and the loop breaks
                                // after that group. For example, with 3 longs, group 0 scans 8
                                // slots and group 1 scans 7.
                                val count = 8 - ((i - lastIndex).inv() ushr 31)
                                for (j in 0 until count) {
                                    // A low byte below 128 marks a full slot. Shifting right by 8
                                    // moves the next slot's byte into place.
                                    if ((slot and 0xffL) < 128L) {
                                        function(elements[(i shl 3) + j])
                                    }
                                    slot = slot shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (i == lastIndex) {
                                break
                            }
                            i++
                        }
                    }
                    val channels = ref.element
                    if (channels != null) {
                        for (index in 0 until channels.size) {
                            // trySend never suspends, which allows it to run inside the
                            // synchronized block.
                            channels[index].trySend(Unit)
                        }
                    }
                }
                Unit
            }
            14 -> {
                val controls = this.payload as UnplugControls
                val composer = o1 as Composer2
                ComposeUtils.ShowUnpluggedButton(controls, composer, Preconditions2.sourceKey(1))
                Unit
            }
            15 -> {
                val busy = this.payload as Busy
                val composer = o1 as Composer2
                PackagesKt.renderInstallProgress(busy, composer, Preconditions2.sourceKey(1))
                Unit
            }
            16 -> {
                val action = this.payload as MenuAction
                val composer = o1 as Composer2
                action.perform(Preconditions2.sourceKey(1), composer)
                Unit
            }
            17 -> {
                val ref = this.payload as Ref.LongRef
                val ticket = o1 as Ticket
                val delay = o2 as DelayValue
                ticket.release()
                ref.element = delay.value
                Unit
            }
            18 -> {
                val classification = this.payload as TextClassification
                val composer = o1 as Composer2
                composer.startGroup(950061013)
                val classificationLabel: CharSequence? = classification.label
                // A null classification label turns into the string "null" here, not an empty
                // string.
                val label = classificationLabel.toString()
                composer.endGroup(false)
                label
            }
            19 -> {
                val action = this.payload as RemoteAction
                val composer = o1 as Composer2
                composer.startGroup(-1376593684)
                val title = action.title.toString()
                composer.endGroup(false)
                title
            }
            20 -> {
                val host = this.payload as MenuHost
                val composer = o1 as Composer2
                host.perform(Preconditions2.sourceKey(1), composer)
                Unit
            }
            else -> {
                val content = this.payload as ScreenContent
                val composer = o1 as Composer2
                ScreenContents.Render(content, composer, Preconditions2.sourceKey(1))
                Unit
            }
        }
    }
}
