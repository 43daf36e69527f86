/*
 * Decides whether ads may be shown from a remote-config value read under a resource key and the
 * app's version code. adsAllowed returns the cached answer once a non-empty value has been parsed.
 * Otherwise it gets the fetcher with a listener that parses again when a fetch completes, then
 * parses at once with whatever the fetcher already holds.
 */
package com.cyterix.appbase.ui

import android.content.Context
import com.cyterix.appbase.R
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.remoteconfig.RemoteConfigFetcher
import com.cyterix.common.utils.StringUtils

object AppAdsHelper {
    private var isValueFetched = false
    /**
     * Stays true, allowing ads, until a non-empty remote value is parsed.
     */
    private var canShowAd = true

    fun adsAllowed(context: Context): Boolean {
        if (isValueFetched) {
            return canShowAd
        }
        val remoteConfigFetcher = RemoteConfigFetcher.getInstance(
            RemoteConfigFetcher.RemoteConfigInitData(
                context, R.xml.remote_config_defaults,
                object : RemoteConfigFetcher.RemoteConfigFetcherListener {
                    override fun onFetchComplete(remoteConfigFetcher: RemoteConfigFetcher) {
                        parseResult(context, remoteConfigFetcher)
                    }
                }
            )
        )
        parseResult(context, remoteConfigFetcher)
        return canShowAd
    }

    private fun parseResult(context: Context, remoteConfigFetcher: RemoteConfigFetcher) {
        val rcKey = context.getString(R.string.remote_config_ads_key)
        val value = remoteConfigFetcher.getValueFromJson(rcKey, StringUtils.getVersionCode(context).toString())
        Logger.d("Allowed", "allowed $value")
        // A null or empty value leaves both fields unchanged, so the next call to adsAllowed tries
        // again.
        if (!value.isNullOrEmpty()) {
            canShowAd = StringsHelper.toBoolean(value, true)
            Logger.d("Allowed", "show $canShowAd")
            isValueFetched = true
        }
    }
}
