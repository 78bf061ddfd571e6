// Stands in for the Facebook SDK 3.x RequestAsyncTask: runs a request and answers it later on the
// main thread, as the SDK does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public void execute() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				request.run();
			}
		});
	}
}
