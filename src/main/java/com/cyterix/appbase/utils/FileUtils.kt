package com.cyterix.appbase.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object FileUtils {

    private const val PROFILE_IMAGE_NAME = "profile.png"

    fun getCacheFilePath(context: Context): File {
        return context.cacheDir
    }

    fun getInternalStorage(context: Context): File {
        return context.filesDir
    }

    /**
     * Creates the folder and any missing parents on first request; a failed mkdirs is not
     * reported, so the returned File may not exist.
     */
    fun getInternalFolder(context: Context, folderName: String): File {
        val internalStorage = getInternalStorage(context)
        val customFolder = File(internalStorage, folderName)
        if (!customFolder.exists()) {
            customFolder.mkdirs()
        }

        return customFolder
    }

    fun downloadQuote(context: Context, bmp: Bitmap) : String {
        var imagePath = ""
        try {
            // Seconds are divided by five, so the name changes every five seconds: 1,000,000 ms
            // gives 1000 s and "quote_200.jpg", and saves within one window get the same name.
            val fileName= "quote_" + "${System.currentTimeMillis() / 1000 / 5}.jpg"

            val fos : OutputStream
            // From Android Q on, the image is inserted through MediaStore into Downloads and the
            // content URI string is returned; older versions write straight to the public Quotes
            // directory and return the file path.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val imageUri: Uri? = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

                imagePath = imageUri.toString()
                fos = resolver.openOutputStream(imageUri!!)!!
            }
            else {
                val downloadFolder = getQuotesDownloadFolder()
                downloadFolder.mkdirs()
                val image = File(downloadFolder, fileName)
                imagePath = image.toString()
                fos = FileOutputStream(image)
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
        }
        catch (e: IOException) {
            Logger.e("FileUtils", e.message)
            // Reset so callers get an empty string rather than a location that may hold no
            // complete image.
            imagePath = ""
        }
        return imagePath
    }

    /**
     * Writes the bitmap to <cacheDir>/<folderName>/<fileName> and returns its FileProvider URI, or
     * null when it could not be written.
     */
    fun saveImageToCacheFolder(
        context: Context,
        bitmap: Bitmap,
        fileName: String,
        folderName: String,
        quality: Int,
        authority: String,
        format: Bitmap.CompressFormat
    ): Uri? {
        return try {
            val folder = File(getCacheFilePath(context), folderName)
            folder.mkdirs()
            val file = File(folder, fileName)
            // use closes the stream even when compress throws.
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
            FileProvider.getUriForFile(context, authority, file)
        } catch (e: Exception) {
            Logger.e("FileUtils", e.message)
            null
        }
    }

    fun getQuotesDownloadFolder(): File {
        return Environment.getExternalStoragePublicDirectory("Quotes")
    }

    fun getImagesFolder(context: Context): File {
        return getInternalFolder(context, "images")
    }

    /**
     * Decodes the image at uri and stores it as the profile file when decoding succeeds, then
     * deletes the source file in both cases; toFile requires a file-scheme uri.
     */
    fun writeProfileImage(
        context: Context,
        uri: Uri,
        compression: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ): Bitmap? {
        val bitmap =
            BitmapUtils.decodeImage(context.contentResolver, uri, BitmapFactory.Options())
        if (bitmap != null) {
            BitmapUtils.writeBitmapToFile(bitmap, getProfileImageFile(context), compression)
        }
        uri.toFile().delete()
        return bitmap
    }

    fun getProfileImageFile(context: Context): File {
        val imageFolder = getImagesFolder(context)
        return File(imageFolder, PROFILE_IMAGE_NAME)
    }

    fun getProfileImage(context: Context): Bitmap? {
        return BitmapUtils.getResizedBitmap(context, getProfileImageFile(context), 0, 0, null)
    }

    fun getFormattedImagePath(strURL: String?): String? {
        if(strURL.isNullOrEmpty())
            return strURL
        if(strURL.startsWith("assets_")) {
            return "file:///android_asset/${strURL.substring(7)}"
        }
        return strURL
    }
}
