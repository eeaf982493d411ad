/*
 * Passes its byte array to the superclass constructor and overrides b to return whatever k.a gives
 * back.
 */
package com.google.android.gms.common;

final class cv$1 extends bm {
    cv$1(byte[] bytes) {
        super(bytes);
    }

    @Override // com.google.android.gms.common.bm
    protected final byte[] b() {
        return k.a("");
    }
}
