/*
 * Mirrors a native struct of three nullable fields through JNA, ordered in memory as
 * @Structure.FieldOrder lists them to match the native struct.
 */
package computer.iroh

import com.sun.jna.Structure

// The VTable for this callback interface.
@Structure.FieldOrder("uniffiFree", "uniffiClone", "apply")
open class UniffiVTableCallbackInterfacePreset(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var apply: UniffiCallbackInterfacePresetMethod0? = null,
) : Structure() {
    /**
     * With Structure.ByValue, JNA passes the struct's contents instead of its address.
     */
    class UniffiByValue(
    uniffiFree: UniffiCallbackInterfaceFree? = null,
    uniffiClone: UniffiCallbackInterfaceClone? = null,
    apply: UniffiCallbackInterfacePresetMethod0? = null,
    ) : UniffiVTableCallbackInterfacePreset(uniffiFree,uniffiClone,apply,), Structure.ByValue

   /**
    * Sets all three fields from other by reference; JNA writes them to native memory later.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfacePreset) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        apply = other.apply
   }

}
