/*
 * Extends bm, passing constructor bytes to its superclass and overriding b() to return k.a's
 * result.
 */
package com.google.android.gms.common;

final class av$1 extends bm {
    av$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
