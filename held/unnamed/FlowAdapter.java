/*
 * Passes a FlowConfig unchanged to the g42 superclass and adds nothing.
 */
package unnamed;

public final class FlowAdapter extends g42 {
    public FlowAdapter(FlowConfig flowConfig) {
        super(flowConfig);
    }
}
