/*
 * Subclasses bm, passing its constructor bytes up and overriding b() to return k.a's result.
 */
package com.google.android.gms.common;

final class n$1
	extends bm
{
	n$1(byte[] bytes)
	{
		super(bytes);
	}
  
	@Override
	protected final byte[] b()
	{
    	return k.a("");
	}
}
