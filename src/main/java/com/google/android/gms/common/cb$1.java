/*
 * Subclasses bm, passing the byte array to its constructor and overriding b to return what k.a
 * gives for an empty string.
 */
package com.google.android.gms.common;

final class cb$1 extends bm {
    cb$1(final byte[] array) {
        super(array);
    }
    
    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
