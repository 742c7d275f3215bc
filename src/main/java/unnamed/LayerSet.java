/*
 * Holds a fixed array of layers, and getLayers returns that same array reference.
 */
package unnamed;

public final class LayerSet implements LayerSource {
    public final Layer[] layers;

    public LayerSet(Layer[] layerArr) {
        this.layers = layerArr;
    }

    @Override
    public final Layer[] getLayers() {
        return this.layers;
    }
}
