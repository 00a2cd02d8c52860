/** Stand-in for Google Play services' Task: an already finished result or failure. */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

	private final TResult result;
	private final Exception exception;

	Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/** Throws for a failed task, as there is no result to give. */
	public TResult getResult() {
		if (exception != null) {
			throw new IllegalStateException(exception.getMessage(), exception);
		}
		return result;
	}

	/** The task is already finished, so the listener runs at once (only on success). */
	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (isSuccessful()) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}
}
