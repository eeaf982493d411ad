package com.alvavex.svenbenny.applib.services;

final class NonNegativeLongFunction implements f.c.f_2 {
	private static final NonNegativeLongFunction instance = new NonNegativeLongFunction();

	private NonNegativeLongFunction() {
	}

	public static f.c.f_2 getInstance() {
		return instance;
	}

	@Override
	public final Object a(Object item) {
		Long number = (Long) item;
		// True for inserted row ids and false for the -1 that marks a duplicate or failed insert.
		return number >= 0L;
	}
}
