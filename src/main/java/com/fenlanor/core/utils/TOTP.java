/*
 * Derives a 4-digit code from a secret string and a month counter. The counter is written as
 * big-endian bytes, signed with HMAC-SHA1 keyed by the secret's UTF-8 bytes, and cut down by
 * dynamic truncation. The same secret yields the same code for the whole month.
 */
package com.fenlanor.core.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password (RFC 6238 over RFC 4226 HOTP, HMAC-SHA1) for the offline door
 * code. The time step is the calendar month in local time, because the screens show the code as
 * valid until the last day of the month at 23:59.
 */
public class TOTP {

    /**
     * The code of the current month for the secret (the user's phone number): 4 digits, with
     * leading zeros.
     */
    public static String getTotpPsd(String secret) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so the third month of a year 54 years after 1970 gives 54 *
        // 12 + 2 = 650. The counter follows the default time zone and changes at local midnight on
        // the first of each month.
        long counter = (now.get(Calendar.YEAR) - 1970) * 12L + now.get(Calendar.MONTH);
        return hotp(secret.getBytes(Charset.forName("UTF-8")), counter);
    }

    /**
     * RFC 4226 HOTP value of counter under key, 4 digits.
     */
    private static String hotp(byte[] key, long counter) {
        byte[] message = new byte[8];
        // Writes the counter as 8 big-endian bytes, filling from the last byte backwards.
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) (counter & 0xff);
            counter >>>= 8;
        }
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "RAW"));
            hash = mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The last nibble of the 20-byte hash picks a 4-byte window at offsets 0..15, so the
        // window never runs past byte 18. Clearing the top bit keeps the value non-negative before
        // % 10000 and zero-padding.
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        return String.format(Locale.US, "%04d", binary % 10000);
    }
}
