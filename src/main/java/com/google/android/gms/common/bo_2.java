/*
 * Builds a static two-element array, each element an anonymous bm subclass overriding b.
 */
package com.google.android.gms.common;

final class bo_2
{
  static final k[] a = { new bm(k.a(""))
  {
    // Each b call invokes k.a again instead of reusing the constructor argument.
    @Override
    protected final byte[] b() {
      return k.a("");
    }
  }
  , new bm(k.a("")) {
    @Override
    protected final byte[] b() {
      return k.a("");
    } } };
}
