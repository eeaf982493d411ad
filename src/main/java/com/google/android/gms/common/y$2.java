/*
 * Hands its byte array to bm and overrides b() with k.a's result.
 */
package com.google.android.gms.common;

final class y$2 extends bm {
    y$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
