/*
 * Subclasses bm in the same way, forwarding the array to super and overriding b to return k.a's
 * result for an empty string.
 */
package com.google.android.gms.common;

final class cb$2 extends bm {
    cb$2(final byte[] array) {
        super(array);
    }
    
    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
