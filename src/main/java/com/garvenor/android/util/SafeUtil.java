package com.garvenor.android.util;

import java.io.Closeable;
import java.io.IOException;

public class SafeUtil {

    /** Closes quietly: null is skipped and a failing close is ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
