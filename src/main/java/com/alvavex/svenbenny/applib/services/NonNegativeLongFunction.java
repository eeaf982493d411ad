/*
 * A shared RxJava filter that passes a Long only when it is zero or more, so a -1 result is
 * dropped.
 */
package com.alvavex.svenbenny.applib.services;

final class NonNegativeLongFunction implements rx.functions.Func1 {
	private static final NonNegativeLongFunction instance = new NonNegativeLongFunction();

	private NonNegativeLongFunction() {
	}

	public static rx.functions.Func1 getInstance() {
		return instance;
	}

	@Override
	public final Object call(Object item) {
		Long number = (Long) item;
		return number >= 0L;
	}
}
