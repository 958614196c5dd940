/*
 * Hashes UTF-8 text with MD5 and returns the 16-byte digest as 32 lowercase hex digits, two per
 * byte.
 */
package kd.pmgt.pmbs.common.utils.invoicecloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名
 */
public class MD5 {

    /**
     * 文本（UTF-8）的 MD5 摘要，32 位小写十六进制
     */
    public static String md5crypt(String s) {
        try {
            // s must not be null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking each half-byte with 0xF undoes sign extension, so byte -1 gives "ff" and
                // byte 10 gives "0a", its leading zero kept.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
