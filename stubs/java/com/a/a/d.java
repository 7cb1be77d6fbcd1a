// Stand-in for the crash reporter's static API (obfuscated name), logging through android.util.Log.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class d {
    private static final String TAG = "CrashReporter";

    public static void a(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }

    public static void c(String message) {
        Log.i(TAG, message);
    }
}
