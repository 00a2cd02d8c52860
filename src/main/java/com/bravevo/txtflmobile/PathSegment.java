/*
 * Holds one straight leg of a sprite's motion: dx and dy are the per-frame step, frames is how
 * long the leg lasts, and elapsed counts the frames already taken.
 */
package com.bravevo.txtflmobile;

class PathSegment {
	public double dx = 0.0;
	public double dy = 0.0;
	public int frames = 0;
	public int elapsed = 0;
}
