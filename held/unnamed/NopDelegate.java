/*
 * Abstract base carrying an id, name and tag whose seven callbacks, onBegin through onCreate, each
 * throw IllegalStateException. A subclass must override every callback it expects to receive; one
 * left alone fails loudly when called, and onCreate returns a DelegateResult only when overridden.
 */
package unnamed;

public abstract class NopDelegate {
    public final int id;
    public final String name;
    public final String tag;
    
    /**
     * Stores the three values unchanged; none is checked for null.
     */
    public NopDelegate(int id, String name, String tag) {
        this.id = id;
        this.name = name;
        this.tag = tag;
    }
    
    public void onBegin(DelegateEvent event) {
        throw new IllegalStateException("NOP delegate should never be called");
    }
    
    public void onEnd(DelegateEvent event) {
        throw new IllegalStateException("NOP delegate should never be called");
    }
    
    public void onPause(DelegateEvent event) {
        throw new IllegalStateException("NOP delegate should never be called");
    }
    
    public void onResume(DelegateEvent event) {
        throw new IllegalStateException("NOP delegate should never be called");
    }
    
    public void onError(DelegateEvent event) {
        throw new IllegalStateException("NOP delegate should never be called");
    }
    
    public void onCancel(DelegateEvent event) {
        throw new IllegalStateException("NOP delegate should never be called");
    }
    
    public DelegateResult onCreate(DelegateEvent event) {
        throw new IllegalStateException("NOP delegate should never be called");
    }
}
