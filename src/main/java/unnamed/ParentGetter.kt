/*
 * Maps a view parent to that parent's own parent, one step up the view tree.
 */
package unnamed

import android.view.ViewParent

object ParentGetter : (ViewParent) -> ViewParent? {
    override fun invoke(parent: ViewParent): ViewParent? {
        return parent.parent
    }
}
