// Stand-in for the image cropper's com.theartofdev.edmodo.cropper.CropImage: starts the stand-in
// CropImageActivity for a result and reads the cropped image's file Uri back from it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** Crops uri, or an image the user picks first when uri is null. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, null without result data. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Kept for the call; the stand-in shows no crop window to draw guidelines in. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Kept for the call; the stand-in has no menu. */
        public ActivityBuilder setActivityMenuIconColor(int color) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            if (source != null) intent.putExtra(EXTRA_SOURCE, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        /**
         * Only the Uri comes back, unlike the cropper, whose result also carries an error and crop
         * rectangle.
         */
        private ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** file:// Uri of the cropped image in the cache folder. */
        public Uri getUri() {
            return uri;
        }
    }
}
