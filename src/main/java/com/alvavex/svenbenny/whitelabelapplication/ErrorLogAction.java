/*
 * Single shared RxJava Action1 that hands each emitted error to WhiteLabelActivity.logError. Each
 * value must be a Throwable, or the cast fails.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {}

    @Override
    public void call(final Object o) {
        WhiteLabelActivity.logError((Throwable) o);
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }
}
