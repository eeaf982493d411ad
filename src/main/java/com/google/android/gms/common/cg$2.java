/*
 * Same shape as cg$1: bytes go to the bm constructor, and b() returns k.a's result.
 */
package com.google.android.gms.common;

final class cg$2 extends bm {
    cg$2(byte[] data) {
        super(data);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
