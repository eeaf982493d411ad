/*
 * Hands its byte array to the bm constructor, and b returns whatever k.a yields.
 */
package com.google.android.gms.common;

final class ax$2 extends bm {
ax$2(byte[] byteArray) {
	super(byteArray);
}

@Override
protected final byte[] b() {
	return k.a("");
}
}
