/*
 * Subclass of bm that passes its constructor bytes up to bm and overrides b() to return what k.a
 * gives.
 */
package com.google.android.gms.common;

final class cg$1 extends bm {
    cg$1(byte[] data) {
        super(data);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
