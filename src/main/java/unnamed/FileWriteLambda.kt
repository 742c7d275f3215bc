/*
 * Carries a name, file and index into the owner's download call; invoke copies them into a fresh
 * instance and runs it.
 */
package unnamed

import java.io.File

class FileWriteLambda(
    private val owner: YouTubeResolver,
) {
    var started: Boolean = false
    var fileName: String? = null
    var file: File? = null
    var index: Int = 0

    suspend operator fun invoke(name: String, file: File, index: Int): Any? {
        val lambda = FileWriteLambda(owner)
        lambda.fileName = name
        lambda.file = file
        lambda.index = index
        return lambda.invokeSuspend()
    }

    suspend fun invokeSuspend(): Any? {
        // Throws if fileName or file was never set.
        return owner.download(fileName!!, file!!, index)
    }
}
