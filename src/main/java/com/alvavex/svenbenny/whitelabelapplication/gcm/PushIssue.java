/*
 * Gson target for the issue object nested in a push payload's JSON.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm;

import com.google.gson.annotations.SerializedName;

final class PushIssue {
    @SerializedName("id") public long id;
    @SerializedName("title") public String title;

    PushIssue() {
    }
}
