package com.ximalaya.xmlyeducation.utils;

/**
 * Hex text to bytes, two digits a byte (e.g. "0a1B" gives {0x0a, 0x1b}); an odd last digit is
 * dropped.
 */
public class HexUtils {

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
