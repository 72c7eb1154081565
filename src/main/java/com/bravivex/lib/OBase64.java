package com.bravivex.lib;

import android.util.Base64;

/**
 * Base64 as android.util.Base64 does it.
 */
public class OBase64 {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
