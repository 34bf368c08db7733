package com.bratera.site.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES的加密算法
 */
public class AesCipher {

    /**
     * 密钥
     */
    private static String key = "YOUR_16_BYTE_KEY";

    /**
     * 向量
     */
    private static String iv = "0392039203920300";

    /**
     * 加密
     */
    public static String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = plainText.getBytes();
            int plaintextLength = dataBytes.length;
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] bin = cipher.doFinal(plaintext);
            return Base64Codec.encodeUrlSafe(bin);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     */
    public static String decrypt(String urlSafeBase64txt) {
        try {
            byte[] bin = Base64Codec.decodeUrlSafe(urlSafeBase64txt);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] plainBytes = cipher.doFinal(bin);
            String plaintext = new String(plainBytes);
            return plaintext.replaceAll("\u0000+$", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
