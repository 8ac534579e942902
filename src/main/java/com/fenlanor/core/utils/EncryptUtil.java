/*
 * Computes the MD5 digest of a file's bytes and renders it as a 32-character upper-case hex
 * string. The String overload only wraps the path in a File and defers to the File overload. Every
 * failure (null path, directory, missing file, read error, no MD5 provider) collapses to an empty
 * string, which a real digest can never be.
 */
package com.fenlanor.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File digests.
 */
public class EncryptUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encryptMD5File2String(String filePath) {
        return encryptMD5File2String(filePath == null ? null : new File(filePath));
    }

    /**
     * MD5 of the file's content as upper-case hex, "" when the file cannot be read.
     */
    public static String encryptMD5File2String(File file) {
        // Directories and missing paths stop here before any stream is opened, so the finally
        // block sees in == null and closes nothing.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // The file is streamed in 8 KB chunks, so a large file never sits in memory whole, and
            // only the n bytes actually read are fed to the digest.
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            byte[] digest = md.digest();
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask removes sign extension. For example, byte 0xA7 is -89, -89 >> 4 is -6,
                // and -6 & 0xf is 10, which gives 'A' here and then '7' from the low nibble.
                hex[2 * i] = HEX[(digest[i] >> 4) & 0xf];
                hex[2 * i + 1] = HEX[digest[i] & 0xf];
            }
            return new String(hex);
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
