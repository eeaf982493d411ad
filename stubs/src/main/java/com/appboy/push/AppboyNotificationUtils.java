/*
 * Stand-in for the Appboy Android SDK's push helper (no registry serves Appboy): only the member the
 * app calls. Appboy marks its push messages with the extra "_ab" = "true".
 */
package com.appboy.push;

import android.content.Intent;
import android.os.Bundle;

public class AppboyNotificationUtils {
    public static boolean isAppboyPushMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras != null && "true".equals(extras.getString("_ab"));
    }
}
