package com.pelletix.pfizermedsredesign.ui;

import android.util.Base64;

import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for AES encryption and decryption operations.
 */
public class AesCrypto {

    /**
     * Key for encryption and decryption.
     */
    private static byte[] key;

    /**
     * Decodes a Base64 encoded string to its plaintext form.
     *
     * @param encodedData The Base64 encoded data to be decoded.
     * @return The decoded data as a string.
     */
    public static String decodeBase64(String encodedData) {
        return new String(Base64.decode(encodedData, Base64.DEFAULT));
    }

    /**
     * Encrypts a plaintext string using AES encryption.
     *
     * @param upperSecretToken An upper secret token used for key derivation.
     * @param lowerSecretKey   A lower secret key used for key derivation.
     * @param plainText        The plaintext string to be encrypted.
     * @return The encrypted plaintext as a Base64 encoded string.
     */
    public static String encrypt(String upperSecretToken, String lowerSecretKey, String plainText) {
        if (plainText == null || plainText.isEmpty()) return "";

        if (key == null) {
            key = deriveKey(upperSecretToken, lowerSecretKey);
        }

        String encryptedText = plainText;
        try {
            byte[] encryptedData = aesEncrypt(key, plainText.getBytes());
            encryptedText = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return encryptedText;
    }

    /**
     * Derives an encryption key from an upper secret token and a lower secret key.
     *
     * @param upperSecretToken An upper secret token.
     * @param lowerSecretKey   A lower secret key.
     * @return The derived encryption key as a byte array.
     */
    private static byte[] deriveKey(String upperSecretToken, String lowerSecretKey) {
        return (upperSecretToken + lowerSecretKey).getBytes();
    }

    /**
     * Encrypts data using the AES cipher with the provided key.
     *
     * @param key  The encryption key.
     * @param data The data to be encrypted.
     * @return The encrypted data.
     * @throws InvalidKeyException       If the key is invalid.
     * @throws NoSuchAlgorithmException  If the AES algorithm is not available.
     * @throws BadPaddingException       If there is an issue with padding.
     * @throws IllegalBlockSizeException If there is an issue with the block size.
     * @throws NoSuchPaddingException    If there is an issue with padding.
     */
    private static byte[] aesEncrypt(byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        return cipher.doFinal(data);
    }

    /**
     * Decrypts a ciphertext string using AES decryption.
     *
     * @param upperSecretToken An upper secret token used for key derivation.
     * @param lowerSecretKey   A lower secret key used for key derivation.
     * @param cipherText       The ciphertext string to be decrypted.
     * @return The decrypted plaintext as a string.
     */
    public static String decrypt(String upperSecretToken, String lowerSecretKey, String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) return "";

        if (key == null) {
            key = deriveKey(upperSecretToken, lowerSecretKey);
        }

        String decryptedText = cipherText;
        try {
            byte[] decodedData = Base64.decode(cipherText, Base64.NO_WRAP);
            byte[] decryptedData = aesDecrypt(key, decodedData);
            decryptedText = new String(decryptedData);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return decryptedText;
    }

    /**
     * Decrypts data using the AES cipher with the provided key.
     *
     * @param key  The decryption key.
     * @param data The data to be decrypted.
     * @return The decrypted data.
     * @throws InvalidKeyException       If the key is invalid.
     * @throws NoSuchAlgorithmException  If the AES algorithm is not available.
     * @throws BadPaddingException       If there is an issue with padding.
     * @throws IllegalBlockSizeException If there is an issue with the block size.
     * @throws NoSuchPaddingException    If there is an issue with padding.
     */
    private static byte[] aesDecrypt(byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        return cipher.doFinal(data);
    }
}
