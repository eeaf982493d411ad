/*
 * Passes the given bytes to bm and overrides b() to return what k.a gives back.
 */
package com.google.android.gms.common;

final class l$1 extends bm {
  l$1(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return k.a("");
  }
}
