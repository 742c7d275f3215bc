package unnamed

import android.view.View

/**
 * An accessibility delegate as the app passes it around: [platformDelegate] is the framework
 * delegate that ViewAccessibilityUtils sets on the view.
 */
class AccessibilityDelegateWrapper(@JvmField val platformDelegate: View.AccessibilityDelegate)
