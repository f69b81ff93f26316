package app.connect.push;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

class StringUtils {
    /**
     * True for null and for "".
     */
    static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Lower-case hex, two digits a byte: {0x0f, 0xa0} gives "0fa0".
     */
    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Base64 of the UTF-8 bytes, on one line.
     */
    static String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
