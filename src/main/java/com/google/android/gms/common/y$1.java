/*
 * Hands its byte array to bm and overrides b() with k.a's result.
 */
package com.google.android.gms.common;

final class y$1 extends bm {
    y$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
