/*
 * Exposes the base class's map field through both getMap and getMapView, so both return the same
 * object; DEFAULT is a shared instance built from MapSource.DEFAULT and 0.
 */
package unnamed;

import java.util.Map;

public final class DefaultMapHolder extends MapHolderBase {
    public static final DefaultMapHolder DEFAULT = new DefaultMapHolder(MapSource.DEFAULT, 0);

    public DefaultMapHolder(MapSource mapSource, int i) {
        super(mapSource, i);
    }

    @Override // unnamed.MapHolderBase
    public final Map getMap() {
        return this.map;
    }

    @Override // unnamed.MapHolderBase
    public final MapView getMapView() {
        return this.map;
    }
}
