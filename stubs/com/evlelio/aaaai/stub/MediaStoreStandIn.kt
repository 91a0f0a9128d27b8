package com.evlelio.aaaai.stub

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * Stand-in for the device's photo library (the "media" provider, which Robolectric lacks): an
 * insert makes a file, and its content URI opens that file, so saving to Photos writes bytes that
 * a test can read back.
 */
class MediaStoreStandIn : ContentProvider() {
    private val dir get() = File(context!!.filesDir, "media-stand-in").apply { mkdirs() }
    val saved: List<File> get() = dir.listFiles().orEmpty().sortedBy { it.name }

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = (dir.listFiles()?.size ?: 0) + 1L
        File(dir, "$id-${values?.getAsString("_display_name") ?: "item"}").createNewFile()
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = dir.listFiles()!!.single { it.name.startsWith("${ContentUris.parseId(uri)}-") }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
