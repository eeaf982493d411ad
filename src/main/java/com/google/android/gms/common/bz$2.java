/*
 * Same shape as bz$1: passes a byte array to bm and overrides b() to return k.a's result.
 */
package com.google.android.gms.common;

final class bz$2 extends bm {
    bz$2(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
