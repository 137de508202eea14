// Stand-in for Play services' cloud messaging client (not served here, and its server isn't
// either): the registration ID is computed from the package and the sender id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return UUID.nameUUIDFromBytes((packageName + ":" + senderId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
