/*
 * Creates one DefaultStore and one LocalValue around a DefaultValueFactory built from byte 18 when
 * the class loads.
 */
package unnamed;

public abstract class ServiceLocator {

    public static final DefaultStore defaultStore;
    public static final LocalValue defaultCodec;

    static {
        defaultCodec = new LocalValue(new DefaultValueFactory((byte) 18));
        defaultStore = new DefaultStore();
    }
}
