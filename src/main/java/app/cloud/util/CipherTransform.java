/*
 * A two-way string transform that implementations supply; both directions report failure through
 * AppException.
 */
package app.cloud.util;

import app.exception.AppException;

public interface CipherTransform {
    String decrypt(String cipherText) throws AppException;

    String encrypt(String plainText) throws AppException;
}
