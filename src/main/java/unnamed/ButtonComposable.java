package unnamed;

import androidx.compose.ui.graphics.GraphicsLayerScope;

/**
 * Graphics-layer steps the held composables share (the R8 owner the held files name
 * ButtonComposable; members as their callers use them).
 */
public final class ButtonComposable {
    private ButtonComposable() {
    }

    /**
     * Turns the layer about its vertical axis for a card flip: {@code angle} degrees plus
     * {@code faceOffset} (180 for the face shown from behind, so it reads the right way round).
     */
    public static void updateRingProgress(GraphicsLayerScope scope, float angle, float faceOffset) {
        scope.setRotationY(angle + faceOffset);
    }
}
