/*
 * Runs one of several suspend actions chosen by the kind byte, casting target to the type that
 * kind expects. Most branches return Unit; kind 10 returns a mapped query result, and the collect
 * branches suspend until their flows finish. The secondary constructor sets kind 11, which reaches
 * the else branch and sets the cell to 0 only when started is true.
 */
package unnamed

import androidx.work.CoroutineWorker
import computer.iroh.Endpoint
import kotlinx.coroutines.delay

internal class SuspendTask(
    private val kind: Byte,
    private val target: Any?,
    private val started: Boolean = false,
) {
    constructor(started: Boolean, cell: IntCell) : this(11, cell, started)

    suspend fun run(): Any? =
        when (kind.toInt()) {
            0 -> {
                (target as Endpoint).online()
                Unit
            }

            // collect suspends for as long as the events flow keeps running, so run does not
            // return before it ends.
            1 -> (target as PlaybackCoordinator).viewModel.events.collect(TargetCollector(2, target))

            2 -> (target as TalkieSession).recorder.flow.collect(TargetCollector(4, target))

            3 -> {
                val wave = target as GestureController
                // Waits the configured timeout in milliseconds, then calls the callback if one is
                // set.
                val dt = BorderModifiers.currentValueOf(wave, SettingsKeys.timeout) as Duration2
                delay(dt.millis())
                wave.callback?.invoke()
                Unit
            }

            4 -> (target as CoroutineWorker).e()

            5 -> {
                (target as ItemEmitter).emitItems()
                Unit
            }

            6 -> {
                val handle = target as JobHolder
                val anim = handle.scope
                // Animates the scope back to 0 with a spring of stiffness 400 and threshold 0.5.
                val spring = ActionDispatcher.springSpec(stiffness = 400.0f, threshold = 0.5f)
                Animator.animateTo(anim, 0.0f, spring, block = null)
                Unit
            }

            7 -> {
                (target as Action2).perform()
                Unit
            }

            8 -> {
                val holder = target as FlagHolder
                // Cut: remove the selected text from the field and put it on the clipboard
                val digest = if (!TextClassificationUtils.isCollapsed(holder.fieldValue().selection) && holder.isEditable()) {
                    val primary = StateFactory.selectedText(holder.fieldValue())

                    // Text before and after the selection are joined; for "abcdef" with selection
                    // 2..4 this gives "abef", and the collapsed range at the selection minimum
                    // puts the caret at 2.
                    val head = StateFactory.textBeforeSelection(holder.fieldValue(), holder.fieldValue().annotatedString.text.length)
                    val tail = StateFactory.textAfterSelection(holder.fieldValue(), holder.fieldValue().annotatedString.text.length)
                    val builder = TextBuilder(head)
                    builder.append(tail)
                    val result = builder.build()

                    val excerpt = TextClassificationUtils.min(holder.fieldValue().selection)
                    val font = Updater.range(excerpt, excerpt)

                    holder.onValueChange.invoke(FlagHolder.createValue(result, font))

                    holder.setState(LoadState.None)
                    holder.editState.changed = true

                    primary
                } else {
                    null
                }

                // The clipboard is written only after the field has been updated, and it is
                // skipped when no clipboard is attached.
                if (digest != null) {
                    val clipboard = holder.clipboard
                    if (clipboard != null) {
                        (clipboard as AndroidClipboard).owner.clipboardManager()
                            .setPrimaryClip(ClipEntries.toClipEntry(digest).toClipData())
                    }
                }
                Unit
            }

            9 -> {
                (target as EventState).source.events.collect(FlowEventCollector(unnamed.EntryMap(), target))
                Unit
            }

            10 -> {
                val appContext = target as AppContext

                // Queries the database and maps each row with toModel, returning that list as the
                // result.
                ContextResolver.performQuery(
                    appContext.dao.db,
                    true,
                    false,
                    LambdaDispatcher(6)
                ).map { EntityMappers.toModel(it) }
            }

            else -> {
                if (started) (target as SnapshotIntCell).setInt(0)
            }
        }
}
