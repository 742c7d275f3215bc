/*
 * Declares a close notification and an event carrying an int and an object.
 */
package unnamed;

public interface EventListener {
    void onClose();

    void onEvent(int i, Object obj);
}
