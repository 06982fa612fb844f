package app.cloud.util;

import app.exception.AppException;

public interface CipherTransform {
    String decrypt(String str) throws AppException;

    String encrypt(String str) throws AppException;
}
