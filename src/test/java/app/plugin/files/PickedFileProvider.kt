/*
 * Answers every query with one row holding a fixed display name and reports image/png for every
 * URI; openFile copies the bytes stored for the URI's path into a new temp file in the cache dir
 * and opens it read-only. Insert, update and delete change nothing.
 */
package app.plugin.files

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

/** Serves the bytes put in [files] under their path, as a picker's provider would. */
class PickedFileProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(DISPLAY_NAME)) }

    override fun getType(uri: Uri) = TYPE

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // A path with no stored bytes throws FileNotFoundException carrying the path.
        val bytes = files[uri.path] ?: throw FileNotFoundException(uri.path)
        val file = File.createTempFile("served", null, context!!.cacheDir).apply { writeBytes(bytes) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "app.picked"
        val files = mutableMapOf<String, ByteArray>()
        /**
         * Has a directory part and a .txt extension that disagree with TYPE.
         */
        const val DISPLAY_NAME = "../x/photo.name.txt"
        const val TYPE = "image/png"
    }
}
