/*
 * Like its sibling subclass, forwards the given bytes upward and makes b return k.a's result
 * unchanged.
 */
package com.google.android.gms.common;

final class cv$2 extends bm {
    cv$2(byte[] bytes) {
        super(bytes);
    }

    @Override // com.google.android.gms.common.bm
    protected final byte[] b() {
        return k.a("");
    }
}
