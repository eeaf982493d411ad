/*
 * Hands its constructor bytes to the superclass and overrides b.
 */
package com.google.android.gms.common;

final class bs$1 extends bm {
    bs$1(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        // The bytes come from k.a called with an empty string.
        return k.a("");
    }
}
