/*
 * Runs block on what database.prepare returns for name, closing it afterwards.
 */
package unnamed

internal inline fun <R> BlockRunner.runResourceBlock(
    name:  String,
    block: Connection.() -> R,
): R = database.prepare(name).use(block)
