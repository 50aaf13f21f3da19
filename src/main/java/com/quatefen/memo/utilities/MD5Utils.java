/*
 * Hashes a string's UTF-8 bytes with MD5 and passes the digest to CyptoUtils.toHex. A runtime
 * without MD5 surfaces as an unchecked IllegalStateException instead of a checked one.
 */
package com.quatefen.memo.utilities;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * @return 32位小写十六进制MD5
     */
    public static String getMD5(String text) {
        try {
            return CyptoUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
