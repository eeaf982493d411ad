/*
 * Extends bm, passing the given bytes to its constructor and overriding b() to return k.a's
 * result.
 */
package com.google.android.gms.common;

final class cc$1
    extends bm
{
    cc$1(final byte[] bytes) {
        super(bytes);
    }
    
    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
