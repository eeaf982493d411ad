/*
 * Like cf$1, it hands its bytes to bm and makes b return k.a applied to an empty string.
 */
package com.google.android.gms.common;

final class cf$2 extends bm {

	cf$2(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] b() {
		return k.a("");
	}

}
