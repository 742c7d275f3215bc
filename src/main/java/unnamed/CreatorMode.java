/*
 * Defines four fixed creator modes: default, delegating, properties and disabled.
 */
package unnamed;

public enum CreatorMode {
    DEFAULT,
    DELEGATING,
    PROPERTIES,
    DISABLED;

    CreatorMode() {
    }
}
