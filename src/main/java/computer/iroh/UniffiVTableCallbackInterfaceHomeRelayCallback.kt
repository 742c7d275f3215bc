/*
 * Mirrors a native struct of three nullable fields through JNA; the names in @Structure.FieldOrder
 * set the memory order and must match the native side.
 */
package computer.iroh

import com.sun.jna.Structure

// The VTable for this callback interface.
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onChange")
open class UniffiVTableCallbackInterfaceHomeRelayCallback(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var onChange: UniffiCallbackInterfaceHomeRelayCallbackMethod0? = null,
) : Structure() {
    /**
     * Structure.ByValue tells JNA to pass this table as whole struct contents, not by pointer.
     */
    class UniffiByValue(
    uniffiFree: UniffiCallbackInterfaceFree? = null,
    uniffiClone: UniffiCallbackInterfaceClone? = null,
    onChange: UniffiCallbackInterfaceHomeRelayCallbackMethod0? = null,
    ) : UniffiVTableCallbackInterfaceHomeRelayCallback(uniffiFree,uniffiClone,onChange,), Structure.ByValue

   /**
    * Overwrites all three fields with those of other; the referenced objects are shared, and JNA
    * writes them to native memory later.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceHomeRelayCallback) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onChange = other.onChange
   }

}
