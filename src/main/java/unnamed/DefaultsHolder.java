/*
 * Exposes the shared DefaultsHolderCompanion instance as the interface constant Companion.
 */
package unnamed;

public interface DefaultsHolder {
    DefaultsHolderCompanion Companion = DefaultsHolderCompanion.INSTANCE;
}
