/*
 * Subclasses bm, passing bytes to its constructor and returning k.a's result from b().
 */
package com.google.android.gms.common;

final class cy$1 extends bm {
    cy$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
