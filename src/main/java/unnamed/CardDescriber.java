/*
 * Sets the accessibility content description for one card: its label from the deck when revealed,
 * otherwise a generic face-down text.
 */
package unnamed;

import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CardDescriber implements Function1 {
    public final int cardIndex;
    public final boolean revealed;
    public final DeckState labels;

    public CardDescriber(boolean z, DeckState deckState, int i) {
        this.revealed = z;
        this.labels = deckState;
        this.cardIndex = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String str;
        SemanticsPropertyReceiver messageBuilder = (SemanticsPropertyReceiver) obj;
        messageBuilder.getClass();
        if (this.revealed) {
            // Revealed cards read their text from the deck's card list at cardIndex, so the index
            // must lie within that list.
            str = (String) this.labels.getCards().get(this.cardIndex);
        } else {
            // The spoken number is one-based: cardIndex 0 gives "Card 1, face down".
            int i = this.cardIndex + 1;
            str = "Card " + i + ", face down";
        }
        SemanticsPropertiesKt.setContentDescription(messageBuilder, str);
        return Unit.INSTANCE;
    }
}
