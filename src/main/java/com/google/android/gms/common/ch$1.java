package com.google.android.gms.common;

final class ch$1 extends bm {

    ch$1(byte[] bytes) {
        super(bytes);
    }

    // Bytes decoded from an empty string.
    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
