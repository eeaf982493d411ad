/*
 * Subclasses bm, passing constructor bytes upward and overriding b with k.a's result.
 */
package com.google.android.gms.common;

final class bi$1 extends bm {
    bi$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
