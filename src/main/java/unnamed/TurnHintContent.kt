/*
 * Draws the row of controls for the current turn of one of two games, chosen by kind. The first is
 * driven by an optional pair whose first element names the pick, and the second by a GameState2.
 * Each branch chooses labels and buttons from isCurrentPlayer and the game's progress. Every
 * button only forwards to a GameCallbacks method, passing the session.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import unnamed.GameState2 as RiddleGameState
import unnamed.HintButton as ActionButton
import unnamed.HintLabels as UiHelpers

internal class TurnHintContent(
    private val gameState: Any?,
    private val isCurrentPlayer: Boolean,
    private val callbacks: GameCallbacks,
    private val viewModel: GameSession,
    private val currentPlayerName: String,
    private val partnerActive: Boolean,
    private val kind: Byte, // 0 = truth or dare, anything else = riddle
) {
    @Composable
    fun RowScope.Content() {
        when (kind) {
            0.toByte() -> {
                // The cast does not check the pair's element types. state.first is compared only
                // with "truth" and "dare", so any other value gets the "Do it" prompt and a
                // non-primary Done button.
                val state = gameState as Pair<*, *>?

                if (state == null) {
                    // Nothing picked yet - show truth or dare choice
                    if (isCurrentPlayer) {
                        ActionButton("Truth", primary = true, onClick = { callbacks.onTruth(viewModel) })
                        ActionButton("Dare", primary = true, onClick = { callbacks.onDare(viewModel) })
                    } else {
                        UiHelpers.renderLabel("Your turn comes next")
                    }
                } else if (!isCurrentPlayer) {
                    // Waiting for someone else's answer
                    UiHelpers.renderSmallLabel(
                        currentPlayerName,
                        "Waiting for $currentPlayerName's answer",
                        partnerActive,
                    )
                } else {
                    // Current player's turn - show prompt and action buttons
                    val promptText = if (state.first == "truth") "Answer below ↓" else "Do it, then Done"
                    UiHelpers.renderLabel(promptText, Modifier.weight(1f))
                    
                    ActionButton("Another", primary = false, onClick = { callbacks.onAnother(viewModel) })
                    ActionButton("Done", primary = state.first == "dare", onClick = { callbacks.onDone(viewModel) })
                }
            }

            else -> {
                // gameState must be a GameState2 here, because a null or any other value makes
                // this cast throw.
                val state = gameState as RiddleGameState

                // Cases are tried in order, so a solved state shows only the next-turn button
                // whatever the clues hold. For example, the current player with two clues gets the
                // waiting label, and another player with none gets "Get ready to guess".
                when {
                    // Solved: show the button for the next turn
                    state.solved != null -> {
                        val label = if (isCurrentPlayer) "Your turn to guess" else "Your turn to clue"
                        ActionButton(label, primary = true, onClick = { callbacks.onGuessTurn(viewModel) })
                    }
                    // Current player, no clues yet: show emoji prompt + another card button
                    isCurrentPlayer && state.clues.isEmpty() -> {
                        UiHelpers.renderLabel("Emoji only, below ↓", Modifier.weight(1f))
                        ActionButton("Another card", primary = false, onClick = { callbacks.onAnotherCard(viewModel) })
                    }
                    // Current player with clues: waiting message
                    isCurrentPlayer -> {
                        UiHelpers.renderSmallLabel(
                            currentPlayerName,
                            "$currentPlayerName is guessing… add a clue below",
                            partnerActive,
                        )
                    }
                    // Other player: show get ready message, or guess below / give up
                    state.clues.isEmpty() -> {
                        // This call passes false rather than partnerActive.
                        UiHelpers.renderSmallLabel(currentPlayerName, "Get ready to guess", false)
                    }
                    else -> {
                        UiHelpers.renderLabel("Guess below ↓", Modifier.weight(1f))
                        ActionButton("Give up", primary = false, onClick = { callbacks.onGiveUp(viewModel) })
                    }
                }
            }
        }
    }
}
