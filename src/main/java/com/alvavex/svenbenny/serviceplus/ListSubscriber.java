package com.alvavex.svenbenny.serviceplus;

import rx.Subscriber;

import java.util.List;

/**
 * Gathers every emitted list into one and reports it on completion; an error ends the stream, and
 * the lists gathered until then are reported.
 */
public final class ListSubscriber extends Subscriber<List> {
	final FulfillmentService s;

    final ListCallback callback;
    final List list;

	public ListSubscriber(FulfillmentService s, ListCallback c, List l) {
        this.s = s;
		this.callback = c;
		this.list = l;
	}

	public final void onNext(List issues) {
		this.list.addAll(issues);
	}

	public final void onError(Throwable throwable) {
		this.callback.onResult(this.list);
	}

	public final void onCompleted() {
		this.callback.onResult(this.list);
	}
}
