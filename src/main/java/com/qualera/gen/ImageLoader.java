/*
 * Turns an image file on disk into a Bitmap by passing the file's absolute path to BitmapFactory.
 */
package com.qualera.gen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageLoader {

    /**
     * Decodes the image file into a Bitmap; null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
