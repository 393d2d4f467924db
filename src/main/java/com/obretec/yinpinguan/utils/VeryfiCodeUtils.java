package com.obretec.yinpinguan.utils;

import java.util.Random;

/**
 * Makes the numeric verify code the app sends with SendCodeReq and then checks itself.
 */
public class VeryfiCodeUtils {
    public static int generateVeryfiCode() {
        return 100000 + new Random().nextInt(900000);
    }
}
