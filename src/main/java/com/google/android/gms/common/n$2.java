/*
 * Subclasses bm, passing its constructor bytes up and overriding b() to return k.a's result.
 */
package com.google.android.gms.common;

final class n$2
	extends bm
{
	n$2(byte[] bytes)
	{
		super(bytes);
	}
  
	@Override
	protected final byte[] b()
	{
    	return k.a("");
	}
}
