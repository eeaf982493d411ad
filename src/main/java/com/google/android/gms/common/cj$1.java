/*
 * Subclass of bm that passes its byte array up to bm and overrides b to return k.a's result.
 */
package com.google.android.gms.common;

final class cj$1 extends bm {
    cj$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
