/*
 * Subclass of bm that passes its constructor bytes to the superclass and overrides b() to return
 * the result of k.a.
 */
package com.google.android.gms.common;

final class br$2 extends bm {
    br$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
