package com.deanlib.ootb.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the ootb library's ImageUtils, written from this app's calls: scaled-down copies of
 * images for upload.
 */
public class ImageUtils {

    private static final int MAX_SIDE = 1280;

    /** A JPEG copy of the image, sampled down until its longer side is at most {@value #MAX_SIDE}. */
    public static File scal(File src) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        File out = FileUtils.createTempFile("scal", ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        }
        return out;
    }
}
