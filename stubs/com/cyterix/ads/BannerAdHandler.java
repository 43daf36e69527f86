// Stand-in for the banner ad helper com.cyterix.ads.BannerAdHandler: counts requests, shows nothing.
package com.cyterix.ads;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class BannerAdHandler {
    private int adFreeLimit;
    private int resetAfterLimit;
    private int count;

    public BannerAdHandler(Context context, String name, AdView adView) {
    }

    public void setAdFreeLimit(int adFreeLimit) {
        this.adFreeLimit = adFreeLimit;
    }

    public void setResetAfterLimit(int resetAfterLimit) {
        this.resetAfterLimit = resetAfterLimit;
    }

    public void increaseCount(boolean show) {
        count++;
    }
}
