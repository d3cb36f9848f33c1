/*
 * Stand-in for com.ssmb.eae.util.EAESecurity, the outside (proprietary) EAE security library that
 * decrypts the JDBC passwords kept encrypted in the settings ("<ns>.password.eaeDecryptKey", read by
 * zallarex.connections.GFIJDBCConnection). Its cipher can't be had, so this one uses a scheme of its
 * own: the cipher text is the Base64 of AES/ECB/PKCS5Padding over the UTF-8 plain text, keyed by the
 * SHA-256 digest of the UTF-8 key.
 */
package com.ssmb.eae.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EAESecurity {

    /**
     * Decrypts a cipher text made under the scheme above.
     *
     * @param cipherText Base64 cipher text
     * @param key        the key the text was encrypted with
     * @return the plain text
     * @throws Exception when the text is not Base64 or the key does not fit it
     */
    public static String decrypt(String cipherText, String key) throws Exception {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }
}
