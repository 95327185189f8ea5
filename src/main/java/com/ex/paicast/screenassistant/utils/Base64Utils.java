/*
 * Converts text to and from Base64 over its UTF-8 bytes, without line breaks, and returns an empty
 * string when a conversion fails.
 */
package com.ex.paicast.screenassistant.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    /**
     * 编码
     */
    public static String encodeBase64(String plainText) {
        String string = "";
        try {
            byte[] bytes = plainText.getBytes("utf-8");
            string = Base64.encodeToString(bytes, Base64.NO_WRAP);
            Log.e("Tag", " encode wrods = " + string);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // A return inside finally discards any exception, so a null input also yields ""
            // instead of throwing.
            return string;
        }
    }

    /**
     * 解码
     */
    public static String decodeBase64(String base64Text) {
        String string = "";
        try {
            byte[] encodedByte = Base64.decode(base64Text, Base64.NO_WRAP);
            string = new String(encodedByte, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // In the same way, input that is not valid Base64 makes decode throw, and the method
            // returns "".
            return string;
        }
    }
}
