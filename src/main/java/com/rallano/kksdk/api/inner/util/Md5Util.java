/*
 * Computes MD5 digests, either of a file read in 8 KB chunks or of a string's UTF-8 bytes. The 16
 * digest bytes are rendered as 32 hex characters.
 */
package com.rallano.kksdk.api.inner.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 sums as lower-case hex text.
 */
public class Md5Util {

    /**
     * Returns null when the file can't be read to its end.
     */
    public static String fileMd5(File file) throws FileNotFoundException {
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            return null;
        }
        return hex(md.digest());
    }

    public static String stringMd5(String text) {
        return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte always gives two digits: the byte 5 prints as 05 and the byte -1 as
            // ff, so each byte adds exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
