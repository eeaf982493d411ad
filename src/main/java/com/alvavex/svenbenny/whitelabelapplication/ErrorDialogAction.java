/*
 * Single shared RxJava Action1 that passes each emitted error to
 * WhiteLabelActivity.showErrorDialog. Each value must be a Throwable, or the cast fails.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import rx.functions.Action1;

final class ErrorDialogAction implements Action1 {
    private static final ErrorDialogAction INSTANCE = new ErrorDialogAction();

    private ErrorDialogAction() {}

    @Override
    public void call(final Object o) {
        WhiteLabelActivity.showErrorDialog((Throwable) o);
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }
}
