/*
 * Persists one AES key in a keystore file under the app's files directory. saveKey writes it under
 * a fixed alias with an empty password, and loadKey reads it back each time a payload is
 * decrypted.
 */
package com.alveza.virola.push_notification_service;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class SecureKeyStorage {

    private static final String KEY_ALIAS = "notification-key";
    private static final String KEY_STORE_FILE_NAME = "virola.keystore";

    static SecretKey loadKey(Context context) {
        File keyStoreFile = keyStoreFile(context);
        if (keyStoreFile.exists()) {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                try (FileInputStream fis = new FileInputStream(keyStoreFile)) {
                    keyStore.load(fis, null);
                }
                // The empty password must match the one used in saveKey; a missing file or any
                // load failure yields null, which makes decryption fail.
                return (SecretKey) keyStore.getKey(KEY_ALIAS, new char[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static void saveKey(Context context, byte[] key) {
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(secretKey);
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading null starts an empty store, so each save rewrites the file with only the new
            // key and drops any earlier one.
            keyStore.load(null, null);
            keyStore.setEntry(KEY_ALIAS, entry, new KeyStore.PasswordProtection(new char[0]));
            try (FileOutputStream fos = new FileOutputStream(keyStoreFile(context))) {
                keyStore.store(fos, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File keyStoreFile(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, KEY_STORE_FILE_NAME);
    }
}
