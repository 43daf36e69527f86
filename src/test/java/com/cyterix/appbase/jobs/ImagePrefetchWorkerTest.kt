/*
 * Runs WorkerPeriodicImageDownloader directly against a local HttpServer that serves a PNG for a
 * stored quote. It checks that the worker reports success and that the quote then reads as ready
 * and drops out of getNotReadyItems. The server is stopped in finally, so a failed assertion
 * doesn't leave the port bound.
 */
package com.cyterix.appbase.jobs

import com.cyterix.appbase.initHost
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.models.WorkerPeriodicImageDownloader
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

/** The periodic worker prefetches the images of a not-ready quote and marks it ready. */
@RunWith(RobolectricTestRunner::class)
class ImagePrefetchWorkerTest {

    // A 1x1 PNG, served over local http (the task only prefetches http(s) URLs).
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")

    @Test
    fun workerMarksTheQuoteReady() {
        // Port 0 lets the OS pick a free port, which the URL reads back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/bg.png") { exchange ->
            exchange.responseHeaders.add("Content-Type", "image/png")
            // The body length is sent up front, so the client knows where the response ends.
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            initHost(context)
            freshDatabase()
            val dao = AppRoomDatabase.getDatabase(context).quotesDAO()
            val url = "http://127.0.0.1:${server.address.port}/bg.png"
            // The design's only field is the served image URL, so a successful run has to fetch it
            // from this server.
            io { dao.insert(QuoteDBObject("q_img", """{"bg_image": "$url"}""", null, false, 0, null, false, false, null, null)) }

            // Built as WorkManager builds it; the task executor and updaters are not used by a Worker.
            val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
                emptyList<String>(), WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(),
                null, null, null, null) as WorkerParameters
            // doWork blocks. It runs on the IO dispatcher through io because Room rejects the main
            // thread.
            val result = io { WorkerPeriodicImageDownloader(context, params).doWork() }

            assertEquals(ListenableWorker.Result.success(), result)
            // The ready flag may be written after doWork returns, so the test polls for it instead
            // of reading once.
            waitFor { io { dao.getQuoteForId("q_img") }!!.isReady == true }
            assertTrue(io { dao.getNotReadyItems(10) }.none { it.qid == "q_img" })
        } finally {
            server.stop(0)
        }
    }
}
