/*
 * Mirrors a native struct of three nullable fields through JNA; @Structure.FieldOrder puts create
 * third, and that order must match the native layout.
 */
package computer.iroh

import com.sun.jna.Structure

// The VTable for this callback interface.
@Structure.FieldOrder("uniffiFree", "uniffiClone", "create")
open class UniffiVTableCallbackInterfaceProtocolCreator(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var create: UniffiCallbackInterfaceProtocolCreatorMethod0? = null,
) : Structure() {
    /**
     * Structure.ByValue makes JNA copy the struct's contents into a call rather than pass a
     * pointer.
     */
    class UniffiByValue(
    uniffiFree: UniffiCallbackInterfaceFree? = null,
    uniffiClone: UniffiCallbackInterfaceClone? = null,
    create: UniffiCallbackInterfaceProtocolCreatorMethod0? = null,
    ) : UniffiVTableCallbackInterfaceProtocolCreator(uniffiFree,uniffiClone,create,), Structure.ByValue

   /**
    * Copies the three field references from other; native memory is updated only when JNA writes
    * the structure.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceProtocolCreator) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        create = other.create
   }

}
