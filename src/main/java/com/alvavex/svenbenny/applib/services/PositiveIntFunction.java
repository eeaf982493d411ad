/*
 * A shared RxJava filter that passes an Integer only when it is above zero, so a count of 0 is
 * dropped.
 */
package com.alvavex.svenbenny.applib.services;

final class PositiveIntFunction implements rx.functions.Func1 {
	private static final PositiveIntFunction instance = new PositiveIntFunction();

	private PositiveIntFunction() {
	}

	public static rx.functions.Func1 getInstance() {
		return instance;
	}

	@Override
	public final Object call(Object item) {
		Integer number = (Integer) item;
		return number > 0;
	}
}
