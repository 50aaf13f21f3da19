/*
 * Encrypts a string with DES in ECB mode using PKCS5 padding and returns the ciphertext as
 * lowercase hex; both the key and the data are turned into bytes with the platform default
 * charset.
 */
package com.quatefen.memo.utilities;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CyptoUtils {

    /**
     * DES加密（8位密钥），输出十六进制
     */
    public static String encode(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
            return toHex(cipher.doFinal(data.getBytes()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps negative bytes to 0 through 255, e.g. -1 becomes "ff".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
