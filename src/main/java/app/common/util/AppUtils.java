/*
 * Static helpers with no state of their own beyond the constant key: reading a file into Base64,
 * showing a short toast, AES-encrypting text with the class's fixed key, and a null-or-empty
 * check.
 */
package app.common.util;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
    private static final byte[] KEY = "dorteren.wx.key1".getBytes(StandardCharsets.UTF_8);

    /** The file's bytes in Base64, or "" when it can't be read. */
    public static String encodeImageToBase64(String path) {
        try {
            // NO_WRAP gives one unbroken line, unlike the DEFAULT output of encrypt. Any failure,
            // such as a missing file or an invalid path string, yields the empty string instead of
            // throwing.
            return Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** AES of the UTF-8 text in Base64, broken into lines of 76 characters. */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
