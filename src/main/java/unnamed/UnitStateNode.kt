package unnamed

import androidx.compose.ui.Modifier

/** The node UnitStateKey creates: it holds no state of its own. */
class UnitStateNode : Modifier.Node()
