/*
 * Computes lowercase SHA-1 hex digests and decrypts Base64-encoded DES ciphertext into UTF-8 text.
 * hashWithInterleave reshapes its input before handing it to hashSha1. decryptDes and
 * decryptWithDefaultKey both route to decryptDesWithIv, and decryptWithDefaultKey passes the
 * shared static key.
 */
package com.qualera.gen;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {
    /*************************************************************************************************************
     *** SHA -- INIT
     *************************************************************************************************************/
    public static String hashSha1(String password) {
        String hashstring = null;
        try {

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            digest.update(password.getBytes());
            byte[] hash = digest.digest();
            final StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Each byte is masked to 0–255 and written as two hex digits, giving 40 characters
                // that are then lowercased. If SHA-1 is unavailable, the method returns null.
                hexString.append(String.format("%02X", 0xFF & hash[i]));
            }

            hashstring = hexString.toString();
            hashstring = hashstring.toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashstring;
    }
    /*************************************************************************************************************
     *** SHA -- END
     *************************************************************************************************************/

    /*************************************************************************************************************
     *** DES -- INIT
     *************************************************************************************************************/
    public static String decryptDes(String strToDecrypt, String key) throws Exception {
        return decryptDesWithIv(strToDecrypt, key, key);
    }

    public static String decryptDesWithIv(String strToDecrypt, String encryptkey, String ivstr) throws Exception {
        // The UTF-8 bytes of encryptkey form the DES key, so it needs at least 8 bytes, and only
        // the first 8 are used.
        try {
            // DES key can be 56 bit only.
            DESKeySpec desKeySpec = new DESKeySpec(encryptkey.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(ivstr.getBytes());
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The input is Base64-decoded first, and PKCS5 padding is stripped during doFinal, so
            // only the plain text bytes are decoded as UTF-8.
            byte[] decryptedWithoutPadding = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT));
            return new String(decryptedWithoutPadding, "UTF-8");
        } catch (Exception e) {
            // Every failure, from a short key to bad padding, is rethrown as a plain Exception
            // with the original exception as its cause.
            throw new Exception(e);
        }
    }
    /*************************************************************************************************************
     *** DES -- END
     *************************************************************************************************************/

    public static String key = "DES_KEY_PLACEHOLDER";

    /**
     * Prepends (even positions) or appends (odd positions) the character code of each character
     * to the text, then hashes the result with SHA-1.
     */
    public static String hashWithInterleave(String plainText) {
        // For "abc": index 0 prepends 97 to give 97abc, index 1 appends 98 to give 97abc98, index
        // 2 prepends 99 to give 9997abc98, and that string is hashed.
        int length = plainText.length();
        String finalStr = plainText;

        for (int i = 0; i < length; i++) {
            char ch = plainText.charAt(i);

            if (i % 2 == 1) {
                finalStr = finalStr + (int)ch;
            } else {
                finalStr = (int)ch + finalStr;
            }
        }

        return hashSha1(finalStr);
    }

    public static String decryptWithDefaultKey(String plainText) throws Exception {
        // Passes the static key as both key and IV string, so reassigning key changes every later
        // result.
        return decryptDesWithIv(plainText, key, key);
    }
}
