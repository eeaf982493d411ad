/*
 * Same shape as cc$1: bytes go to the bm constructor, and b() returns whatever k.a gives back.
 */
package com.google.android.gms.common;

final class cc$2
    extends bm
{
    cc$2(final byte[] bytes) {
        super(bytes);
    }
    
    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
