/*
 * Forwards its constructor bytes to bm and overrides b() to return the result of k.a.
 */
package com.google.android.gms.common;

final class l$2 extends bm {
  l$2(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return k.a("");
  }
}
