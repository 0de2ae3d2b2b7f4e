/*
 * Keeps the context as the shared FileManager when it implements the interface;
 * DatabaseConfigurable reads it while configuring to list and delete files.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import android.net.Uri

import java.io.File

object FileManagerConfigurable : Configurable {

    lateinit var fileManager: FileManager

    override fun configure(context: Context) {
        if (context is FileManager) {
            fileManager = context
        }
    }

    interface FileManager {

        fun getFilesDir(): File?

        fun getCacheDir(): File?

        fun fileList(): Array<String>?

        fun getUriForFile(file: File): Uri
    }
}
