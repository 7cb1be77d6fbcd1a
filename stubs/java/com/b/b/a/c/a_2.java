// Stand-in for the GCM client's obfuscated getInstance, handing on to GoogleCloudMessaging.getInstance.
package com.b.b.a.c;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class a_2 {
    public static GoogleCloudMessaging a(Context context) {
        return GoogleCloudMessaging.getInstance(context);
    }
}
