/*
 * Subclass of bm that hands its bytes to super and overrides b() to return k.a("").
 */
package com.google.android.gms.common;

final class bj$1 extends bm {
    bj$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
