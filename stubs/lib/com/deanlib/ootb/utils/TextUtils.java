package com.deanlib.ootb.utils;

/**
 * Stand-in for the ootb library's TextUtils, written from this app's calls.
 */
public class TextUtils {

    /** The text with its HTML tags removed. */
    public static String delHTMLTag(String html) {
        return html.replaceAll("<[^>]*>", "").trim();
    }
}
