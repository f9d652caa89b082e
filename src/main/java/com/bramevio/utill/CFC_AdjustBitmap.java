package com.bramevio.utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Decodes photos scaled down near a target size and turns them upright by their EXIF orientation.
 */
public class CFC_AdjustBitmap {

    /**
     * Decodes f with the largest power-of-two sample size that keeps both sides at or above width
     * and height, so a 4000x3000 photo asked for 1000x700 is decoded at 1000x750.
     */
    public static Bitmap decodeFile(File f, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    /**
     * Returns image turned clockwise by the rotation that f's EXIF orientation asks for, or image
     * itself when there is none or the tag can't be read.
     */
    public static Bitmap adjustImageOrientation(File f, Bitmap image) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (rotate == 0 || image == null) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }
}
