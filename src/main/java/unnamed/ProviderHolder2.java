/*
 * A Compose State that also exposes a SessionMatcher through getRouteInfo.
 */
package unnamed;

import androidx.compose.runtime.State;

public interface ProviderHolder2 extends State {
    SessionMatcher getRouteInfo();
}
