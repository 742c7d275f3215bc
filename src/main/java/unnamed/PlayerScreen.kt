/*
 * Builds the player's top-level Compose UI from composable lambdas that nest through a mode byte.
 * A mode-1 instance wraps content in the theme and passes a mode-0 instance. That instance draws
 * the backdrop around a mode-2 instance, which picks a page from the observed UI state and
 * crossfades to it. Each level re-creates its child with the same view model, state, list state,
 * skin and extra states, so these values flow unchanged down the chain.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import androidx.compose.runtime.Composer as UiComposer
import androidx.compose.runtime.State as ObservableValue
import androidx.compose.ui.Modifier
import unnamed.MainViewModel as PlayerViewModel
import unnamed.ComposeCalls as Backdrop
import unnamed.ComposeCalls as ComposeViewGroup
import unnamed.ComposeCalls as FreezeObserver
import unnamed.IpodSkin as Skin
import unnamed.ProfileLoadingState as LoadingState
import androidx.compose.foundation.lazy.LazyListState as PlayerLayout

// Mode 0 draws the background, mode 1 applies the theme, any other mode switches between the player pages.
internal class PlayerScreen(
	private val viewModel: PlayerViewModel,
	private val state: ObservableValue<UiState>,
	private val layoutNode: PlayerLayout,
	private val skin: Skin,
	private val sharedState: ObservableValue<*>,
	private val extraState: ObservableValue<*>,
	private val mode: Byte
) : Function2<Any?, Any?, Any?>
{
	/**
	 * Takes the state before the view model and always builds a mode-2 instance; mode 0 uses it
	 * for its child.
	 */
	constructor(
		state: ObservableValue<UiState>,
		viewModel: PlayerViewModel,
		layoutNode: PlayerLayout,
		skin: Skin,
		sharedState: ObservableValue<*>,
		extraState: ObservableValue<*>
	) : this(viewModel, state, layoutNode, skin, sharedState, extraState, 2)

	override fun invoke(composerArg: Any?, changedArg: Any?): Any?
	{
		when (mode.toInt())
		{
			0 ->
			{
				val composer = composerArg as UiComposer
				val changed = changedArg as Int
				// The body runs unless the low two bits of the changed flags equal 2. In that case
				// the composer may skip the group, and skipToGroupEnd keeps its groups in step.
				if (composer.shouldExecute((changed and 3) != 2, changed and 1))
				{
					val modifier = Modifier
					Backdrop.draw(modifier, null, viewModel.background, 0L, 0.0f, null,
						FreezeObserver.composableLambda(-105457101, PlayerScreen(state, viewModel, layoutNode, skin, sharedState, extraState), composer),
						composer, 12582918, 122)
				} else
				{
					composer.skipToGroupEnd()
				}
				return Unit
			}
			1 ->
			{
				val composer = composerArg as UiComposer
				val changed = changedArg as Int
				if (composer.shouldExecute((changed and 3) != 2, changed and 1))
				{
					PlayerTheme.provide(viewModel,
						FreezeObserver.composableLambda(654226456, PlayerScreen(viewModel, state, layoutNode, skin, sharedState, extraState, 0), composer),
						composer, 48)
				} else
				{
					composer.skipToGroupEnd()
				}
				return Unit
			}
			else ->
			{
				val composer = composerArg as UiComposer
				val changed = changedArg as Int
				if (composer.shouldExecute((changed and 3) != 2, changed and 1))
				{
					// Loading and read-error states map straight to their pages. A loaded state
					// shows the player only once the welcome flow is complete, and otherwise shows
					// the welcome page. Any other state type throws.
					val page: PlayerPage = when (val value = state.value)
					{
						LoadingState -> PlayerPage.Loading
						ReadErrorState -> PlayerPage.ReadError
						is LoadedState -> if (value.data.welcomeCompleted) PlayerPage.Player else PlayerPage.Welcome
						else -> throw NoWhenBranchMatchedException()
					}
					// The computed page is the crossfade target, so a state change that maps to
					// the same page does not start a new transition.
					FreezeObserver.crossfade(page, null, ComposeViewGroup.tween(240, 6, null), "Welcome to player",
						FreezeObserver.composableLambda(-1719784671, PlayerPageContent(viewModel, layoutNode, skin, sharedState, extraState), composer),
						composer, 28032)
				} else
				{
					composer.skipToGroupEnd()
				}
				return Unit
			}
		}
	}
}
