/*
 * Logs any value, null included, at debug level under tag Lo.
 */
package com.quickblox.core.helper;

import android.util.Log;

public class Lo {

    public static void g(Object message) {
        Log.d("Lo", String.valueOf(message));
    }
}
