// Stand-in for the full-screen ad helper com.cyterix.ads.FullScreenAdHandler: counts requests,
// shows nothing.
package com.cyterix.ads;

import android.app.Activity;
import android.content.Context;

public class FullScreenAdHandler {
    private int count;

    public FullScreenAdHandler(Context context, String name, int limit) {
    }

    public void increaseCount(boolean show) {
        count++;
    }

    public void show(Activity activity, boolean force) {
    }
}
