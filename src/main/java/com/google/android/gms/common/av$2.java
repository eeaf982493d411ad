/*
 * Same shape as av$1: forwards constructor bytes to bm and overrides b() to return k.a's result.
 */
package com.google.android.gms.common;

final class av$2 extends bm {
    av$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
