/*
 * Mirrors a native struct of three nullable fields through JNA; the field named onEvent comes
 * last, because @Structure.FieldOrder sets the native memory order.
 */
package computer.iroh

import com.sun.jna.Structure

// The VTable for this callback interface.
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onEvent")
open class UniffiVTableCallbackInterfacePathEventCallback(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var onEvent: UniffiCallbackInterfacePathEventCallbackMethod0? = null,
) : Structure() {
    /**
     * Structure.ByValue makes JNA pass this table's contents directly rather than a pointer to it.
     */
    class UniffiByValue(
    uniffiFree: UniffiCallbackInterfaceFree? = null,
    uniffiClone: UniffiCallbackInterfaceClone? = null,
    onEvent: UniffiCallbackInterfacePathEventCallbackMethod0? = null,
    ) : UniffiVTableCallbackInterfacePathEventCallback(uniffiFree,uniffiClone,onEvent,), Structure.ByValue

   /**
    * Copies each field reference from other; the Java fields change first, and JNA copies them to
    * native memory on its next write.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfacePathEventCallback) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onEvent = other.onEvent
   }

}
