package com.obretec.yinpinguan.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 digest as 32 lowercase hex digits, used to sign the login request.
 */
public class MD5 {
    public String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes; %032x pads them back, so the result is always
            // exactly 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
