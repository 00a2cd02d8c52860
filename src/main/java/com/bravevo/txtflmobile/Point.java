package com.bravevo.txtflmobile;

/**
 * <p>Description: A point with a count of values. </p>
 */
class Point {

	
	/**
	 * Starts at zero for every new point; the constructor leaves it alone.
	 */
	public int count = 0;
	public double posX;
	public double posY;

	
	public Point( double posX, double posY ) {
		this.posX = posX;
		this.posY = posY;
	}
}
