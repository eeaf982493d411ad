/*
 * Same shape as r$1: bytes go to the superclass, and b delegates to k.a.
 */
package com.google.android.gms.common;

final class r$2 extends bm {

    r$2(byte[] bytes) {
        super(bytes);
    }

    @Override protected final byte[] b() {
        return k.a("");
    }
}
