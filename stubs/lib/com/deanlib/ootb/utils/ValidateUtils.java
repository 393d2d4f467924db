package com.deanlib.ootb.utils;

/**
 * Stand-in for the ootb library's ValidateUtils, written from this app's calls.
 */
public class ValidateUtils {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNum(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
