/*
 * Decrypts a Base64 push payload made of a 16-byte IV followed by AES-CTR ciphertext, using the
 * key from SecureKeyStorage, then parses the UTF-8 plaintext as a JSON object; failures inside the
 * try return null.
 */
package com.alveza.virola.push_notification_service;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class JsonDecryptor {

    static JSONObject decryptPayload(Context context, String payload) {
        // Decoding sits outside the try, so malformed Base64 throws to the caller instead of
        // returning null.
        byte[] encryptedPayload = Base64.decode(payload, Base64.NO_PADDING);
        try {
            SecretKey key = SecureKeyStorage.loadKey(context);

            // The first 16 bytes of the payload hold the IV, the rest is the ciphertext
            IvParameterSpec iv = new IvParameterSpec(encryptedPayload, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // CTR needs no padding, so 16+N input bytes give N plaintext bytes; input shorter than
            // 16 bytes fails when the IV is built and returns null.
            byte[] decryptedPayload = cipher.doFinal(encryptedPayload, 16, encryptedPayload.length - 16);
            return parseJson(new String(decryptedPayload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject parseJson(String stringJson) {
        try {
            // A top-level array or string fails this cast with ClassCastException, which is caught
            // in decryptPayload.
            return (JSONObject) new JSONTokener(stringJson).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
