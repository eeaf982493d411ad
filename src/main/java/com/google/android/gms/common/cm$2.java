/*
 * Mirrors cm$1: it passes its bytes to bm's constructor and returns k.a's result from b().
 */
package com.google.android.gms.common;

final class cm$2 extends bm {
    cm$2(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
