/*
 * Interface with one release method and a shared u51 constant built from byte 13.
 */
package unnamed;

public interface Releasable {
    public static final u51 CONTROL = new u51((byte) 13);

    void release();
}
