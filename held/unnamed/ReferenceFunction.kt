/*
 * Wraps single-argument callbacks as Kotlin function references. A small number, kind, picks both
 * the method name and JVM signature the reference reports and the branch invoke runs against the
 * stored receiver. The secondary constructors choose a descriptor table for the receiver type, and
 * the companion functions hold those tables. invoke casts the receiver and argument to the types
 * its branch expects. It then sets state directly, calls the receiver, or launches a coroutine in
 * the receiver's viewModelScope. Kind 2 returns a nullable File and every other branch returns
 * Unit.
 */
package unnamed

import androidx.compose.ui.graphics.Canvas
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/**
 * Arity 1 and flags 0 go to FunctionReferenceImpl, so the reference reports one parameter and the
 * bound receiver with target's owner, name and signature. kind is not passed up; only invoke reads
 * it.
 */
class ReferenceFunction private constructor(
    val kind: Byte,
    receiver: Any?,
    target: Target,
) : FunctionReferenceImpl(1, receiver, target.owner, target.name, target.signature, 0), (Any?) -> Any? {

    /**
     * Uses targetFor. Kinds 2 to 14 have their own descriptors, and every other value, 1 included,
     * is reported as BackupSettings.setWifiOnly.
     */
    constructor(kind: Byte, receiver: Any?) : this(kind, receiver, targetFor(kind))

    /**
     * Always kind 0 with a fixed CanvasPainter.paint descriptor; branch 0 of invoke casts the
     * receiver back to CanvasPainter.
     */
    constructor(painter: CanvasPainter) : this(
        0,
        painter,
        Target(CanvasPainter::class.java, "paint", "paint(Landroidx/compose/ui/graphics/Canvas;)V"),
    )

    /**
     * Kinds 21, 22 and 23 have their own descriptors; any other kind, such as 20, is reported as
     * talkLevels.
     */
    constructor(viewModel: ChatViewModel, kind: Byte) : this(kind, viewModel, chatTargetFor(kind))

    /**
     * Kinds 16 and 24 to 29 have their own descriptors; any other kind, such as 15, is reported as
     * setMenuHighlight.
     */
    constructor(viewModel: AutoDjController, kind: Byte) : this(kind, viewModel, autoDjTargetFor(kind))

    /**
     * Kinds 18 and 19 have their own descriptors; any other kind, such as 17, is reported as
     * setHighlight.
     */
    constructor(viewModel: PodcastsViewModel, kind: Byte) : this(kind, viewModel, podcastsTargetFor(kind))

    /**
     * Casts of p and receiver are unchecked, so a mismatched argument or receiver type fails with
     * an exception instead of being ignored. A kind not listed in the when, such as 29, falls
     * through to the learning toggle after it.
     */
    override fun invoke(p: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                (receiver as CanvasPainter).paint(p as Canvas)
                return Unit
            }
            1 -> {
                val new = p as Boolean
                val manager = (receiver as BackupSettings).manager

                // apply() updates the in-memory preferences at once and writes to disk later, so
                // anything reading the same preferences during scheduleBackupWork already sees the
                // new wifi_only value; publishStatus runs only after rescheduling.
                manager.prefs.edit().putBoolean("wifi_only", new).apply()
                manager.scheduleBackupWork()
                manager.publishStatus()
                return Unit
            }
            2 -> {
                val m = p as MediaRef
                val viewModel = receiver as ChatViewModel
                val b = viewModel.repository
                // fileFor runs before the hasFile check, so a File is always built. It is returned
                // only when the store reports the file exists; otherwise the result is null.
                return (b.mediaStore.fileFor(m)).takeIf {
                    b.mediaStore.hasFile(m)
                }
            }
            // Kinds 3, 4 and 20 all forward the array to talkLevels, and kinds 5 and 21 both
            // forward to talkShown.
            3, 4 -> {
                (receiver as ChatViewModel).talkLevels(p as FloatArray)
                return Unit
            }
            5 -> {
                (receiver as ChatViewModel).talkShown(p as Boolean)
                return Unit
            }
            6 -> {
                val new = p as String
                val viewModel = receiver as ChatViewModel

                // Only the query state is written here; no method on the view model is called.
                viewModel.queryText.value = new
                return Unit
            }
            7 -> {
                val name = p as String
                val viewModel = receiver as ChatViewModel

                viewModel.launchAction(
                    ChatTask(viewModel, name, null, 1)
                )
                return Unit
            }
            8 -> {
                val name = p as String
                val viewModel = receiver as ChatViewModel

                // A blank or whitespace-only name leaves the stored name unchanged. Otherwise the
                // name is trimmed and cut to 40 characters, so "  abc  " is saved as "abc" and a
                // 50-character name keeps its first 40. The screen returns to HOME in every case.
                if (!name.isBlank()) viewModel.repository.setDisplayName(
                    name.trim().take(40)
                )
                viewModel.uiState.value = HomeDestination.HOME
                return Unit
            }
            9 -> {
                val new = p as Boolean
                val viewModel = receiver as AutoDjController

                // The launching branches return at once and the task runs later in viewModelScope,
                // so pending work is cancelled when that scope is cleared.
                viewModel.viewModelScope.launch(block = EnrichmentEnabledTask(viewModel, new, null))
                return Unit
            }
            10 -> {
                val new = p as Boolean
                val viewModel = receiver as AutoDjController

                // Kinds 10 and 11 share EnrichmentOptionTask and differ only in the final
                // argument, 0 or 1.
                viewModel.viewModelScope.launch(block = EnrichmentOptionTask(viewModel, new, null, 0))
                return Unit
            }
            11 -> {
                val new = p as Boolean
                val viewModel = receiver as AutoDjController

                viewModel.viewModelScope.launch(block = EnrichmentOptionTask(viewModel, new, null, 1))
                return Unit
            }
            12 -> {
                val new = p as String
                val viewModel = receiver as AutoDjController

                // Kinds 12, 13, 14 and 28 all use SettingsTextTask, passing 0, 1, 4 and 2 as the
                // last argument.
                viewModel.viewModelScope.launch(block = SettingsTextTask(viewModel, new, null, 0))
                return Unit
            }
            13 -> {
                val new = p as String
                val viewModel = receiver as AutoDjController

                viewModel.viewModelScope.launch(block = SettingsTextTask(viewModel, new, null, 1))
                return Unit
            }
            14 -> {
                val new = p as String
                val viewModel = receiver as AutoDjController

                viewModel.viewModelScope.launch(block = SettingsTextTask(viewModel, new, null, 4))
                return Unit
            }
            15 -> {
                // Any Number is accepted and narrowed with toInt, as in kinds 16 and 17, so 3.9
                // becomes 3 and a Long outside Int range wraps.
                val new = (p as Number).toInt()
                (receiver as AutoDjController).menuHighlight.value = new
                return Unit
            }
            16 -> {
                val new = (p as Number).toInt()
                (receiver as AutoDjController).songsHighlight.value = new
                return Unit
            }
            17 -> {
                val new = (p as Number).toInt()
                (receiver as PodcastsViewModel).setHighlight(new)
                return Unit
            }
            18 -> {
                val new = p as String
                val viewModel = receiver as PodcastsViewModel

                viewModel.queryText.value = new
                return Unit
            }
            19 -> {
                val new = p as PodcastsViewModel.SearchTab
                val viewModel = receiver as PodcastsViewModel

                viewModel.selectedTab.value = new
                // The new tab is stored first. A search starts only if searchQuery (not queryText,
                // which kind 18 edits) is non-blank and the chosen tab has zero results, so
                // returning to a tab that already has results does not search again.
                if (viewModel.searchQuery.value.isNotBlank()) {
                    val results = viewModel.resultsFor(new)
                    if (results.count == 0) viewModel.search()
                }
                return Unit
            }
            20 -> {
                (receiver as ChatViewModel).talkLevels(p as FloatArray)
                return Unit
            }
            21 -> {
                (receiver as ChatViewModel).talkShown(p as Boolean)
                return Unit
            }
            22 -> {
                (receiver as ChatViewModel).repository.setAlerting(p as Boolean)
                return Unit
            }
            23 -> {
                val game = p as GameKind
                val viewModel = receiver as ChatViewModel
                val b = viewModel.repository
                // An invite needs a friend id. If the connection state is not a SearchResult, or
                // it lacks a friend or id, nothing is sent.
                val sr = b.connectionFlow.value as? SearchResult
                val id = sr?.friend?.id

                if (id != null) b.linkStore.sendInvite(game, id)
                return Unit
            }
            24 -> {
                val new = (p as Number).toLong()
                (receiver as AutoDjController).playback.controller?.seekTo(new)
                return Unit
            }
            25 -> {
                val new = (p as Number).toInt()
                val viewModel = receiver as AutoDjController

                // State is set before saving, so observers see the new height at once even though
                // apply() writes to disk asynchronously.
                viewModel.heightState.value = new
                viewModel.prefs.edit().putInt("height", new).apply()
                return Unit
            }
            26 -> {
                val new = p as String
                val viewModel = receiver as AutoDjController

                viewModel.onSaveListenerName(new)
                return Unit
            }
            27 -> {
                val loc = p as ListenerLocation
                val viewModel = receiver as AutoDjController

                // The request is ignored while busy or before the profile is loaded. busyState is
                // set to true before launching, which turns away a second save until it is cleared
                // again, and the old message is cleared first.
                if (viewModel.busyState.value || viewModel.loadingState.value !is ProfileLoaded) return Unit
                viewModel.busyState.value = true
                viewModel.messageState.value = null
                viewModel.viewModelScope.launch(block = SaveLocationTask(viewModel, loc, null, 0))

                return Unit
            }
            28 -> {
                val new = p as String
                val viewModel = receiver as AutoDjController

                viewModel.viewModelScope.launch(block = SettingsTextTask(viewModel, new, null, 2))
                return Unit
            }
        }

        (receiver as AutoDjController).playlistRepository.setLearning(p as Boolean)
        return Unit
    }

    // Owner class, name and JVM signature reported by the function reference
    private class Target(val owner: Class<*>, val name: String, val signature: String)

    /**
     * Each table lists only the kinds meant for its receiver type and returns its else entry for
     * any other byte. The result affects only what the reference reports, never which branch
     * invoke runs.
     */
    companion object {
        private fun targetFor(kind: Byte): Target = when (kind.toInt()) {
            2 -> Target(
                ChatViewModel::class.java,
                "mediaFile",
                "mediaFile(Lcom/garmetix/core/co/chat/MediaRef;)Ljava/io/File;",
            )
            3, 4 -> Target(ChatViewModel::class.java, "talkLevels", "talkLevels([F)V")
            5 -> Target(ChatViewModel::class.java, "talkShown", "talkShown(Z)V")
            6 -> Target(ChatViewModel::class.java, "filterSongs", "filterSongs(Ljava/lang/String;)V")
            7 -> Target(ChatViewModel::class.java, "submitCode", "submitCode(Ljava/lang/String;)V")
            8 -> Target(ChatViewModel::class.java, "rename", "rename(Ljava/lang/String;)V")
            9 -> Target(AutoDjController::class.java, "onEnrichmentEnabled", "onEnrichmentEnabled(Z)V")
            10 -> Target(AutoDjController::class.java, "onEnrichmentWifiOnly", "onEnrichmentWifiOnly(Z)V")
            11 -> Target(AutoDjController::class.java, "onEnrichmentWriteFiles", "onEnrichmentWriteFiles(Z)V")
            12 -> Target(
                AutoDjController::class.java,
                "onAddFolderExclusion",
                "onAddFolderExclusion(Ljava/lang/String;)V",
            )
            13 -> Target(
                AutoDjController::class.java,
                "onRemoveFolderExclusion",
                "onRemoveFolderExclusion(Ljava/lang/String;)V",
            )
            14 -> Target(
                AutoDjController::class.java,
                "onSpotifyImportUrl",
                "onSpotifyImportUrl(Ljava/lang/String;)V",
            )
            else -> Target(BackupSettings::class.java, "setWifiOnly", "setWifiOnly(Z)V")
        }

        private fun chatTargetFor(kind: Byte): Target = when (kind.toInt()) {
            21 -> Target(ChatViewModel::class.java, "talkShown", "talkShown(Z)V")
            22 -> Target(ChatViewModel::class.java, "typing", "typing(Z)V")
            23 -> Target(
                ChatViewModel::class.java,
                "inviteToGame",
                "inviteToGame(Lcom/garmetix/core/co/games/GameKind;)V",
            )
            else -> Target(ChatViewModel::class.java, "talkLevels", "talkLevels([F)V")
        }

        private fun autoDjTargetFor(kind: Byte): Target = when (kind.toInt()) {
            16 -> Target(AutoDjController::class.java, "setSongsHighlight", "setSongsHighlight(I)V")
            24 -> Target(AutoDjController::class.java, "onSeek", "onSeek(J)V")
            25 -> Target(AutoDjController::class.java, "chooseVideoHeight", "chooseVideoHeight(I)V")
            26 -> Target(
                AutoDjController::class.java,
                "onSaveListenerName",
                "onSaveListenerName(Ljava/lang/String;)V",
            )
            27 -> Target(
                AutoDjController::class.java,
                "onSaveLocation",
                "onSaveLocation(Lcom/garmetix/core/common/profile/ListenerLocation;)V",
            )
            28 -> Target(AutoDjController::class.java, "onSelectSkin", "onSelectSkin(Ljava/lang/String;)V")
            29 -> Target(AutoDjController::class.java, "onLearning", "onLearning(Z)V")
            else -> Target(AutoDjController::class.java, "setMenuHighlight", "setMenuHighlight(I)V")
        }

        private fun podcastsTargetFor(kind: Byte): Target = when (kind.toInt()) {
            18 -> Target(PodcastsViewModel::class.java, "onQuery", "onQuery(Ljava/lang/String;)V")
            19 -> Target(
                PodcastsViewModel::class.java,
                "onTab",
                "onTab(Lcom/garmetix/feature/library/podcasts/PodcastsViewModel\$SearchTab;)V",
            )
            else -> Target(PodcastsViewModel::class.java, "setHighlight", "setHighlight(I)V")
        }
    }
}
