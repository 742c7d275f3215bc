/*
 * Sets a view's enabled state. The view is disabled whenever skipCheck is true; otherwise it
 * follows what condition returns at call time.
 */
package unnamed

import android.view.View as LayoutParamsSink

internal class SettingsEnabledUpdater(
    private val skipCheck: Boolean,
    private val condition: () -> Boolean,
) : Function1<LayoutParamsSink, Unit> {

    override fun invoke(sink: LayoutParamsSink) {
        val shouldEnable = if (skipCheck) false else condition()
        sink.setEnabled(shouldEnable)
    }
}
