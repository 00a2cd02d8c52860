/** Stand-in for Google Play services' Status: a status code and an optional message. */
package com.google.android.gms.common.api;

public class Status {

	public static final Status RESULT_SUCCESS = new Status(0, null);
	public static final Status RESULT_CANCELED = new Status(16, null);

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	/** May be null; callers then show their own text. */
	public String getStatusMessage() {
		return statusMessage;
	}
}
