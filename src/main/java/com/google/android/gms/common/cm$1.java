/*
 * Subclass of bm that forwards its constructor bytes to bm and returns k.a's result from b().
 */
package com.google.android.gms.common;

final class cm$1 extends bm {
    cm$1(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
