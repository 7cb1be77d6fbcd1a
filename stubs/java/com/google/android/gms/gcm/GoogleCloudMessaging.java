// Stand-in for the GCM client's GoogleCloudMessaging: the registration token is made from the installation id and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import hu.pelradex.util.InstallationId;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Never contacts a server or throws, unlike GCM, where registering can fail with IOException.
     */
    public String register(String... senderIds) throws IOException {
        return TextUtils.join(",", senderIds) + ":" + InstallationId.getInstallationId(context);
    }
}
