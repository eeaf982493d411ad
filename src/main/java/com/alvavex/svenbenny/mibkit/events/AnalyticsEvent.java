package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;

/**
 * An analytics event: its description and its parameters, or a screen shown (mScreenTag).
 */
public class AnalyticsEvent {
    public String mScreenTag;
    public String mEventDescription;
    /**
     * Created empty for every event, so parameters can be put without a null check.
     */
    public HashMap<String, String> mParameters = new HashMap<String, String>();
}
