/*
 * Offers an init hook that takes a Context yet stores and does nothing.
 */
package com.zenbevio.appexit;

import android.content.Context;

public class ExitHelper {
    public static void init(Context context) {
        // No-op.
    }
}
