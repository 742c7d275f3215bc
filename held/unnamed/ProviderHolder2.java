package unnamed;

/**
 * A StateSource that also exposes a SessionMatcher through getRouteInfo.
 */
public interface ProviderHolder2 extends StateSource {
    SessionMatcher getRouteInfo();
}
