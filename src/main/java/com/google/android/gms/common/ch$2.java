package com.google.android.gms.common;

final class ch$2 extends bm {

    ch$2(byte[] bytes) {
        super(bytes);
    }

    // Bytes decoded from an empty string.
    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
