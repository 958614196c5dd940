/*
 * Encrypts and decrypts strings with AES in GCM mode, putting the 12-byte IV in front of the
 * ciphertext and Base64-encoding the pair. decrypt reads that same layout back, so it must be
 * given output of encrypt made with the same key. Any failure is logged and rethrown as a
 * KDBizException carrying the cause's message, for example a key whose byte count is not a valid
 * AES key length or a tag that does not verify.
 */
package kd.pmgt.pmbs.business.helper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AESHelper {

    private static final Log logger = LogFactory.getLog(AESHelper.class);

    private static final int IV_LENGTH = 12;

    /**
     * @param secretKey: 秘钥
     * @param data:      字符串
     * @Description: 字符串解密
     * @return: java.lang.String
     **/
    public static String decrypt(String secretKey, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // The key string's bytes are used directly as the AES key, so their count must be 16,
            // 24 or 32, or init throws.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            byte[] encryption = Base64.getDecoder().decode(data);
            // encrypt puts the IV in front of the ciphertext
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, encryption, 0, IV_LENGTH));
            // The first IV_LENGTH bytes are the IV; the rest is the ciphertext followed by the
            // 128-bit tag, which doFinal checks before it returns any plaintext.
            byte[] decryption = cipher.doFinal(encryption, IV_LENGTH, encryption.length - IV_LENGTH);
            return new String(decryption, StandardCharsets.UTF_8);
        } catch (Exception er) {
            logger.error("data={},加密异常：{}", data, er);
            throw new KDBizException(String.format(ResManager.loadKDString("解密异常：%s", "AESHelper_0", "pmgt-pmbs-business", new Object[0]), er.getMessage()));
        }
    }

    /**
     * @param secretKey: 秘钥
     * @param data:      字符串
     * @Description: 字符串加密
     * @return: java.lang.String
     **/
    public static String encrypt(String secretKey, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 设置密钥和密钥加密算法
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            // 设置密码信息为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // 进行加密操作
            byte[] encryption = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8.toString()));
            // the random IV the cipher chose goes in front of the ciphertext, so that decrypt can use it
            byte[] ivAndEncryption = Arrays.copyOf(cipher.getIV(), IV_LENGTH + encryption.length);
            // copyOf has already padded the IV out to the full length, and the ciphertext with its
            // 16-byte tag fills the rest. For a 5-byte plaintext that is 12 + 5 + 16 = 33 bytes,
            // which Base64 turns into 44 characters.
            System.arraycopy(encryption, 0, ivAndEncryption, IV_LENGTH, encryption.length);
            return Base64.getEncoder().encodeToString(ivAndEncryption);
        } catch (Exception er) {
            logger.error("加密异常：{}", er);
            throw new KDBizException(String.format(ResManager.loadKDString("加密异常：%s", "AESHelper_1", "pmgt-pmbs-business", new Object[0]), er.getMessage()));
        }
    }
}
