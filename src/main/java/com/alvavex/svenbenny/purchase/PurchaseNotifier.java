package com.alvavex.svenbenny.purchase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Carries the listener that hears the outcome of the server calls made for a purchase.
 */
final class PurchaseNotifier {
    final PurchaseEventListener listener;

    PurchaseNotifier(PurchaseEventListener listener) {
        this.listener = listener;
    }

    /**
     * UTC in the form the service uses for dates, e.g. 2024-01-31T12:00:00Z.
     */
    static String formatDate(Date date) {
        // A new format per call, because SimpleDateFormat is not thread-safe. Locale.US keeps the
        // digits ASCII.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The 'Z' in the pattern is literal text, so UTC must be set here for the label to be
        // true.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
