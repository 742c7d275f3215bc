/*
 * Mirrors a native struct of four nullable fields through JNA, with both accept and shutdown after
 * the two shared fields; @Structure.FieldOrder fixes this memory order, which must match the
 * native declaration.
 */
package computer.iroh

import com.sun.jna.Structure

// The VTable for this callback interface.
@Structure.FieldOrder("uniffiFree", "uniffiClone", "accept", "shutdown")
open class UniffiVTableCallbackInterfaceProtocolHandler(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var accept: UniffiCallbackInterfaceProtocolHandlerMethod0? = null,
    @JvmField internal var shutdown: UniffiCallbackInterfaceProtocolHandlerMethod1? = null,
) : Structure() {
    /**
     * Takes all four fields and adds Structure.ByValue, so JNA passes the struct's contents
     * instead of a pointer.
     */
    class UniffiByValue(
    uniffiFree: UniffiCallbackInterfaceFree? = null,
    uniffiClone: UniffiCallbackInterfaceClone? = null,
    accept: UniffiCallbackInterfaceProtocolHandlerMethod0? = null,
    shutdown: UniffiCallbackInterfaceProtocolHandlerMethod1? = null,
    ) : UniffiVTableCallbackInterfaceProtocolHandler(uniffiFree,uniffiClone,accept,shutdown,), Structure.ByValue

   /**
    * Copies all four field references from other, shutdown included; JNA moves them into native
    * memory on its next write.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceProtocolHandler) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        accept = other.accept
        shutdown = other.shutdown
   }

}
