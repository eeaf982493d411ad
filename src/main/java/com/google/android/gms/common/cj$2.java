/*
 * Subclass of bm that hands its bytes to bm's constructor and answers b with k.a's output.
 */
package com.google.android.gms.common;

final class cj$2 extends bm {
    cj$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
