package com.bravevo.txtfl;

/**
 * Used to indicate that something happened that the program doesn't know how to recover from, at least without
 * aborting, and possibly restarting, the current step.
 */
public class AbortException extends Exception {

	private static final long serialVersionUID = 3061430346110260002L;
	
	private int causeDepth = -1; // incremented each time the exception is passed on through a nested throw
	
	public AbortException() {
		super();
		
	}
	
	/**
	 * 
	 * @param message describes the reason this was thrown
	 */
	public AbortException(String message) {
		super(message);
	}


	/**
	 * 
	 * @param message describes the reason this was thrown
	 * @param causeDepth indicates the number of AbortExceptions that have already been thrown and caught.
	 */
	public AbortException(String message, int causeDepth) {
		super(message);
		this.causeDepth = causeDepth;
	}
	
	public AbortException(String message, Exception e) {
		super(message, e);
	}
	
	
	
	/**
	 * Only changes the depth. Unless the two-argument constructor set it, the depth starts at -1,
	 * so the first increment gives 0.
	 */
	public void incrementCauseDepth() {
		this.causeDepth++;

	}
	
	public int getCauseDepth() {
		return this.causeDepth;
	}
			
	
}
