/** Stand-in for Google Play services' ExceptionReporter: logs an uncaught exception, then passes it on. */
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler previous;
	private final StandardExceptionParser parser;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
		this.tracker = tracker;
		this.previous = previous;
		this.parser = new StandardExceptionParser(context, null);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(parser.getDescription(thread.getName(), e))
				.setFatal(true)
				.build());
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
