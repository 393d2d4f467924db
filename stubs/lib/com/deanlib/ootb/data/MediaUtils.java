package com.deanlib.ootb.data;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the ootb library's MediaUtils, written from this app's calls: the picked image of an
 * image-picker result.
 */
public class MediaUtils {

    public static Uri getImageUri(Intent data) {
        return data.getData();
    }
}
