/*
 * Gson-parsed push payload whose optional nested issue is read through null-tolerant accessors.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm;

import com.google.gson.annotations.SerializedName;

public class PushPayload {
    @SerializedName("issue") private PushIssue issue;
    @SerializedName("message") String message;

    /**
     * Returns -1 when the payload carried no issue object.
     */
    public final long getIssueId() {
        return issue == null
                ? -1
                : issue.id;
    }

    /**
     * Null when no issue object was present.
     */
    public final String getIssueTitle() {
        return issue == null
                ? null
                : issue.title;
    }
}
