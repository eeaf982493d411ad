package com.alvavex.svenbenny.applib.services;

final class PositiveIntFunction implements f.c.f_2 {
	private static final PositiveIntFunction instance = new PositiveIntFunction();

	private PositiveIntFunction() {
	}

	public static f.c.f_2 getInstance() {
		return instance;
	}

	@Override
	public final Object a(Object item) {
		Integer number = (Integer) item;
		// True only when at least one row was deleted.
		return number > 0;
	}
}
