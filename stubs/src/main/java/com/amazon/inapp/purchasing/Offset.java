/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing; not served by a registry).
 * It answers unpaid: no item is known, nothing is owned and every purchase fails.
 */
package com.amazon.inapp.purchasing;

/** Where a purchase updates request starts: BEGINNING, or a point an earlier answer gave. */
public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
