/*
 * A periodic WorkManager job that downloads images about every INTERVAL_HOURS hours, only while a
 * network connection is available. schedule enqueues it as unique work with KEEP, so calling it
 * again leaves an existing schedule as it is. doWork passes the work to ImageDownloaderTask.
 */
package com.cyterix.appbase.models

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cyterix.common.logging.Logger
import java.util.concurrent.TimeUnit

class WorkerPeriodicImageDownloader(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    companion object {
        private val TAG = WorkerPeriodicImageDownloader::class.java.simpleName

        private var WORK_TAG = "periodic_image_fetcher"

        /**
         * With KEEP, changing this value does not affect work that is already enqueued.
         */
        private var INTERVAL_HOURS: Long = 23 // default interval

        fun schedule(context: Context) {
            Logger.d(TAG, "Scheduling periodic image downloader")

        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val sendWorkRequest = PeriodicWorkRequest.Builder(WorkerPeriodicImageDownloader::class.java, INTERVAL_HOURS, TimeUnit.HOURS)
            .addTag(WORK_TAG)
            .setConstraints(constraints).build()
        // Work is deduplicated by this unique name, not by WORK_TAG. Renaming it would start a
        // second periodic chain next to the old one.
        WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
            "Periodic_Image_Fetcher",
            ExistingPeriodicWorkPolicy.KEEP,
            sendWorkRequest)
        }
    }

    override fun doWork(): Result {
        Logger.d(TAG, "doWork()")

        //Download images
        ImageDownloaderTask(applicationContext).fetchImages()

        // The result of fetchImages is not checked, so a run that returns normally never triggers
        // WorkManager retry or backoff.
        return Result.success()
    }
}
