/*
 * Only ON is defined here, unlike the library.
 */
package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for the Android Image Cropper library (not served by any registry).
 */
public class CropImageView {

    /**
     * When the crop window shows its guidelines.
     */
    public enum Guidelines {
        ON
    }
}
