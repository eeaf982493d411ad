/*
 * Hands its bytes to the bm constructor and overrides b to return k.a applied to an empty string.
 */
package com.google.android.gms.common;

final class cf$1 extends bm {

	cf$1(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] b() {
		return k.a("");
	}

}
