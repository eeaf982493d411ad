/*
 * Another bm subclass: forwards bytes upward, and b() returns what k.a produces.
 */
package com.google.android.gms.common;

final class cy$2 extends bm {
    cy$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
