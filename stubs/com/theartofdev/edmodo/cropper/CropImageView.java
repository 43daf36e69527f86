// Stand-in for the image cropper's com.theartofdev.edmodo.cropper.CropImageView: only its
// Guidelines option, which the stand-in CropImageActivity (no UI) does not draw.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
