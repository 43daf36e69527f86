/*
 * Declares fixed counts, limits and one ad identifier for ad display as compile-time constants,
 * with no logic or state.
 */
package com.cyterix.appbase.ui

object ConstantAds {
    const val FULL_SCREEN_HOME_MAX_SCROLLING_FOR_AD = 2
    const val FULL_SCREEN_HOME_MAX_VIEW_WITHOUT_AD = 14
    const val QUOTE_TOOLS_MAX_CLICK_FOR_AD = 2

    const val LIMIT_BANNER_HOME = 5
    const val LIMIT_BANNER_HOME_EXTRA = 1

    const val LIMIT_BANNER_CATEGORY = 1
    const val LIMIT_BANNER_CATEGORY_EXTRA = 5
    const val LIMIT_FULL_SCREEN_HOME = 6
    const val AD_ID_FULL_SCREEN_HOME = "ad_home_full"
}
