/*
 * Extends g, passing message and intent to its constructor while keeping the integer code in a.
 */
package com.google.android.gms.common;

import android.content.Intent;

public final class d_2 extends g {
    private final int a;

    d_2(int errorCode2, String message, Intent intent) {
        super(message, intent);
        this.a = errorCode2;
    }
}
