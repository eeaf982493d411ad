/*
 * Hands a byte array to the bm constructor and overrides b() to return whatever k.a gives back.
 */
package com.google.android.gms.common;

final class bz$1 extends bm {
    bz$1(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
