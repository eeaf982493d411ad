/*
 * Subclass of bm that hands its bytes to super and overrides b() to return k.a("").
 */
package com.google.android.gms.common;

final class bj$2 extends bm {
    bj$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
