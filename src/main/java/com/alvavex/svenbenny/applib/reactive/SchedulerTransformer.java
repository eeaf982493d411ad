/*
 * get returns one shared instance for every type; applied with compose, it subscribes the upstream
 * on the io scheduler and delivers results on the Android main thread.
 */
package com.alvavex.svenbenny.applib.reactive;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Subscribes on the io scheduler and delivers on the main thread.
 */
public final class SchedulerTransformer<T> implements Observable.Transformer<T, T> {
    private static final SchedulerTransformer instance = new SchedulerTransformer();

    public static <T> Observable.Transformer<T, T> get() {
        return instance;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
