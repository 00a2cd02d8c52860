/** Stand-in for Google Play services' StandardExceptionParser: describes an exception in one line. */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	private final Collection<String> packages;

	/** @param packages packages whose frames are preferred as the place of the exception; may be null */
	public StandardExceptionParser(Context context, Collection<String> packages) {
		this.packages = packages;
	}

	/** Root cause's class, the frame where it was thrown and the thread's name. */
	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		StackTraceElement[] trace = cause.getStackTrace();
		StackTraceElement frame = trace.length > 0 ? trace[0] : null;
		if (packages != null) {
			for (StackTraceElement e : trace) {
				if (inPackages(e.getClassName())) {
					frame = e;
					break;
				}
			}
		}
		String desc = cause.getClass().getSimpleName();
		if (frame != null) {
			desc += " (@" + frame.getClassName() + ":" + frame.getMethodName() + ":"
					+ frame.getLineNumber() + ")";
		}
		if (threadName != null) {
			desc += " {" + threadName + "}";
		}
		return desc;
	}

	private boolean inPackages(String className) {
		for (String p : packages) {
			if (className.startsWith(p)) {
				return true;
			}
		}
		return false;
	}
}
