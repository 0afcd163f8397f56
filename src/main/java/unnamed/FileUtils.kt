package unnamed

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * File paths behind content and file uris, for picked images.
 */
object FileUtils {

    /**
     * The file system path behind [uri], or null when the provider does not expose one: a file
     * uri gives its path, a documents-provider uri (external storage, downloads, media) is
     * resolved to its media row, and any other content uri is asked for its data column.
     */
    @JvmStatic
    fun getRealPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val parts = docId.split(":")
                    if ("primary".equals(parts[0], ignoreCase = true) && parts.size > 1) {
                        @Suppress("DEPRECATION")
                        return Environment.getExternalStorageDirectory().toString() + "/" + parts[1]
                    }
                    return null
                }
                "com.android.providers.downloads.documents" -> {
                    if (docId.startsWith("raw:")) return docId.substring(4)
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val parts = docId.split(":")
                    val contentUri = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    return getDataColumn(context, contentUri, "_id=?", arrayOf(parts.getOrNull(1) ?: return null))
                }
            }
            return null
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) return getDataColumn(context, uri, null, null)
        return null
    }

    /** The package of the content provider that serves [uri], or its authority when unknown. */
    @JvmStatic
    fun getProvider(context: Context, uri: Uri): String? {
        val authority = uri.authority ?: return uri.scheme
        return try {
            context.packageManager.resolveContentProvider(authority, 0)?.packageName ?: authority
        } catch (e: Exception) {
            authority
        }
    }

    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        @Suppress("DEPRECATION")
        val column = MediaStore.MediaColumns.DATA
        return try {
            context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(column)) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
