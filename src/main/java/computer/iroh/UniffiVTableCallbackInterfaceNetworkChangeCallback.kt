/*
 * Mirrors a native struct of three nullable fields through JNA; @Structure.FieldOrder gives their
 * memory order, which has to agree with the native declaration.
 */
package computer.iroh

import com.sun.jna.Structure

// The VTable for this callback interface.
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onChange")
open class UniffiVTableCallbackInterfaceNetworkChangeCallback(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var onChange: UniffiCallbackInterfaceNetworkChangeCallbackMethod0? = null,
) : Structure() {
    /**
     * Same fields and layout, with Structure.ByValue so JNA passes the struct's contents instead
     * of its address.
     */
    class UniffiByValue(
    uniffiFree: UniffiCallbackInterfaceFree? = null,
    uniffiClone: UniffiCallbackInterfaceClone? = null,
    onChange: UniffiCallbackInterfaceNetworkChangeCallbackMethod0? = null,
    ) : UniffiVTableCallbackInterfaceNetworkChangeCallback(uniffiFree,uniffiClone,onChange,), Structure.ByValue

   /**
    * Copies every field reference from other into this instance; JNA syncs them to native memory
    * when the structure is written.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceNetworkChangeCallback) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onChange = other.onChange
   }

}
