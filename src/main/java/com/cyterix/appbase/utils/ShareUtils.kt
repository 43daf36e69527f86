package com.cyterix.appbase.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import com.cyterix.appbase.R
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.ui.Constants
import com.cyterix.common.utils.BitmapUtils
import com.cyterix.common.utils.GraphicsUtils
import com.cyterix.common.utils.Navigator
import com.cyterix.common.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShareUtils {

    fun shareQuote(quoteView: View, progressMessageProvider: ProgressMessageProvider?, shareContent: String?, packageName: String? = null, shareSubject: String? = null, showWatermark: Boolean = true) {
        var quoteBitmap = GraphicsUtils.getScreenshot(quoteView)
        if(showWatermark) {
            val watermarkBitmap = BitmapFactory.decodeResource(quoteView.resources, R.drawable.icon_share_watermark)
            // The combined bitmap replaces quoteBitmap, so the null check below covers both the
            // screenshot and the watermarking result.
            quoteBitmap = BitmapUtils.drawBitmapInBitmap(quoteBitmap, watermarkBitmap, false, 2, 97)
        }
        if (quoteBitmap != null) {
            GlobalScope.launch(Dispatchers.IO) {
                val appContext = quoteView.context.applicationContext
                val fileShareUri = FileUtils.saveImageToCacheFolder(
                    appContext,
                    quoteBitmap,
                    Constants.IMAGE_PATH.SCREENSHOT_FILE_NAME,
                    Constants.IMAGE_PATH.IMAGES_FOLDER_NAME,
                    100,
                    Constants.IMAGE_PATH.getAuthority(appContext),
                    Bitmap.CompressFormat.JPEG
                )
                share(quoteView.context, fileShareUri, shareContent, packageName, shareSubject)
                // Runs even when saving returned a null URI, so the progress message is cleared
                // whether or not an image was attached.
                progressMessageProvider?.showMessage(null)
            }
        } else
            progressMessageProvider?.showMessage(null)
    }

    fun getShareQuoteContent(context: Context): String {
        return String.format(context.resources.getString(R.string.share_quote_content),
            Navigator.getMarketUrl(context.applicationContext)
        )
    }

    /**
     * Text-only sends use text/plain; an image URI switches the type to image/jpeg and is attached
     * as EXTRA_STREAM, with read permission granted so the receiving app can open the cache file.
     */
    internal fun share(context: Context, shareImageURI: Uri?, shareContent:String?, packageName:String? = null, shareSubject:String? = null) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        if(packageName != null)
            intent.`package` = packageName

        intent.putExtra(Intent.EXTRA_TITLE, StringUtils.getApplicationName(context))

        if(!shareSubject.isNullOrEmpty())
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
        else
            intent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.getApplicationName(context))

        if (shareContent != null)
            intent.putExtra(Intent.EXTRA_TEXT, shareContent)

        if (shareImageURI != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareImageURI)
            intent.type = "image/jpeg"
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Without a package, the user picks a target from a chooser; with one, the intent goes
        // straight to that app and is silently dropped if no activity there handles it.
        if(packageName == null)
            context.startActivity(Intent.createChooser(intent,"send"))
        else {
            try {
                context.startActivity(intent)
            }
            catch (e :ActivityNotFoundException) {}
        }
    }
}
