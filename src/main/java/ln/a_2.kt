package ln

import org.apache.commons.io.FileUtils
import java.io.File

/** commons-io FileUtils under the short names its callers use. */
object a_2 {
    /** deleteDirectory */
    fun a(directory: File) = FileUtils.deleteDirectory(directory)

    /** cleanDirectory */
    fun b(directory: File) = FileUtils.cleanDirectory(directory)

    /** deleteQuietly */
    fun c(file: File): Boolean = FileUtils.deleteQuietly(file)

    /** cleanDirectory */
    fun e(directory: File) = FileUtils.cleanDirectory(directory)
}
