/*
 * Moves a bitmap across a canvas along per-frame segments. buildPath, followSprite and
 * moveToWaypoint turn a waypoint into a list of PathSegment steps whose dx and dy are per-frame
 * deltas. advanceSegment counts frames and moves on after each segment's frames, leaving
 * currentSegment null at the end. Each waypoint's count records its segments, so getSegmentFrames
 * can total frames up to a waypoint, which followSprite uses to make a follower arrive on the same
 * frame as its leader.
 */
package com.bravevo.txtflmobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.bravevo.txtfl.Route;

import java.util.ArrayList;
import java.util.List;

public class Sprite implements Cloneable {
	/**
	 * Shared by all sprites: the pixel length of one per-frame step.
	 */
	public static float scale = 1f;

	public double x = 0.0;
	public double y = 0.0;
	
	private ArrayList<PathSegment> segments = null;
	public ArrayList<Point> waypoints = null;
	public PathSegment currentSegment = null;
	public int segmentIndex = 0;
	public Route route = null;
	public int speed = -1;
	
	public Paint paint = null;
	private Paint drawPaint = null;
	
	public int alpha = 255;
	public int defaultAlpha = 255;
	
	public Bitmap bitmap = null;
	public String name = null;
	
	public Sprite(Bitmap bitmap) {
		this.bitmap = bitmap;
		drawPaint = new Paint();
	}
	
	public void draw(Canvas canvas) {
		// x is the horizontal centre of the bitmap and y its top edge.
		canvas.drawBitmap(bitmap, (float) (x - (getWidth()/2.0)), (float) y, drawPaint);
	}
	
	public void drawRelativeTo(Canvas canvas, Rect relativeBounds) {
		// Mirrors the position against the bounds: x is measured from the right edge and y from
		// the bottom.
		canvas.drawBitmap(bitmap, (float) ((relativeBounds.right - x) - (getWidth()/2.0)), (float)(relativeBounds.bottom - y), drawPaint);
	}
	
	/**
	 * Route sub-points give fractions of the total displacement, and each becomes one segment. The
	 * last segment covers the rest, so all segments add up to the full move. For example, a total
	 * of (100, 40) with one sub-point (0.5, 0) gives (50, 0), then (50, 40).
	 */
	public void buildPath(boolean scaledSpeed, int index) {
		segments = new ArrayList<PathSegment>();
		Point waypoint = waypoints.get(index);
		double totalDx = waypoint.posX - x;
		double totalDy = waypoint.posY - y;
		double stepDx = 0.0;
		double stepDy = 0.0;
		double sumDx = 0.0;
		double sumDy = 0.0;
		List<com.bravevo.txtfl.Point> points = null;
		if ((route != null) && ((points = route.getSubRoutes()) != null)) {
			for (com.bravevo.txtfl.Point point : points) {
				stepDx = totalDx * point.xValue;
				stepDy = totalDy * point.yValue;
				PathSegment intermediateSegment = createSegment(scaledSpeed, stepDx, stepDy);
				sumDx += stepDx;
				sumDy += stepDy;
				segments.add(intermediateSegment);
			}
		}
		PathSegment destSegment = createSegment(scaledSpeed, totalDx - sumDx, totalDy - sumDy);
		segments.add(destSegment);
		currentSegment = segments.get(0);
		segmentIndex = 0;
		// count is overwritten with this path's segment count, which getSegmentFrames relies on.
		waypoint.count = segments.size();
	}
	
	/**
	 * Makes a step of length spriteScale along the segment's direction, with frames equal to
	 * length divided by the step, truncated. With scale 1 and length 100 unscaled, that is 100
	 * unit steps. With scaledSpeed the step is multiplied by atan(0.01L - 1) + 2. For L = 100 this
	 * is 2, giving 50 frames. The factor lies between about 0.43 and 3.57, so longer legs move
	 * faster.
	 */
	public static PathSegment createSegment(boolean scaledSpeed, double segmentDx, double segmentDy) {
		PathSegment segment = new PathSegment();
		double segmentAngle = Math.atan2(segmentDy, segmentDx);
		double segmentLength = Math.sqrt(Math.pow(segmentDy, 2.0) + Math.pow(segmentDx, 2.0));
		float spriteScale = Sprite.scale;
		if (scaledSpeed) {
			spriteScale *= (float) (Math.atan((0.01 * segmentLength) - 1.0) + 2.0);
			if (spriteScale == 0.0) {
				spriteScale = 1;
			}
		}
		segment.dx = (float) (Math.cos(segmentAngle) * (double) spriteScale);
		segment.dy = (float) (Math.sin(segmentAngle) * (double) spriteScale);
		segment.frames = (int) (segmentLength/spriteScale);
		return segment;
	}
	
	void addSegment(PathSegment segment) {
		if (segments == null) {
			return;
		}
		segments.add(segment);
	}
	
	/**
	 * Requires currentSegment to be non-null; the caller stops once it becomes null.
	 */
	public void advanceSegment() {
		currentSegment.elapsed++;
		if (currentSegment.elapsed >= currentSegment.frames) {
			if (segments.size() > ++segmentIndex) {
				currentSegment = segments.get(segmentIndex);
			} else {
				currentSegment = null;
			}
		}
	}
	
	/**
	 * Adds the counts of waypoints 0 through the given index to find how many leading segments
	 * belong to them, then sums those segments' frames. For example, counts 2 and 1 with waypoint
	 * 1 total the first three segments. Returns -1 before any path or waypoint exists.
	 */
	public int getSegmentFrames(int waypoint) {
		if ((segments == null) || (waypoints == null)) {
			return -1;
		}
		int groupTotal = 0;
		for (int i = 0; i <= waypoint; i++) {
			groupTotal += waypoints.get(i).count;
		}
		int t = 0;
		int frameTotal = 0;
		for (PathSegment segment : segments) {
			if (t++ >= groupTotal) {
				break;
			}
			frameTotal += segment.frames;
		}
		return frameTotal;
	}
	
	/**
	 * Adds a waypoint offset by (deltaX, deltaY) from the leader's waypoint. It then makes one
	 * straight segment lasting exactly the leader's frames to that waypoint, so both sprites
	 * arrive together.
	 */
	public void followSprite(Sprite leadSprite, int startSegment, float deltaX, float deltaY) {
		if (leadSprite == null) {
			return;
		}
		Point leadWaypoint = leadSprite.waypoints.get(startSegment);
		Point myWaypoint = addWaypoint(leadWaypoint.posX + deltaX, leadWaypoint.posY + deltaY);
		int waypointFrames = leadSprite.getSegmentFrames(startSegment);
		double segmentAngle = Math.atan2(myWaypoint.posY - y, myWaypoint.posX - x);
		double segmentLength = Math.sqrt(Math.pow(myWaypoint.posY - y, 2.0) + Math.pow(myWaypoint.posX - x, 2.0));
		segments = new ArrayList<PathSegment>();
		PathSegment travelSegment = new PathSegment();
		travelSegment.dx = (float) (Math.cos(segmentAngle) * segmentLength / waypointFrames);
		travelSegment.dy = (float) (Math.sin(segmentAngle) * segmentLength / waypointFrames);
		travelSegment.frames = waypointFrames;
		segments.add(travelSegment);
		myWaypoint.count++;
		currentSegment = travelSegment;
		segmentIndex = 0;
	}
	
	/**
	 * Reaches the waypoint in exactly speed frames. For example, from (0, 0) to (30, 60) with
	 * speed 30, each frame moves (1, 2). speed starts at -1, so it must be set to a positive value
	 * first.
	 */
	public void moveToWaypoint(int index) {
		segments = new ArrayList<PathSegment>();
		PathSegment travelSegment = new PathSegment();
		Point myWaypoint = waypoints.get(index);
		travelSegment.dx = (myWaypoint.posX - x)/speed;
		travelSegment.dy = (myWaypoint.posY - y)/speed;
		travelSegment.frames = speed;
		segments.add(travelSegment);
		myWaypoint.count++;
		currentSegment = travelSegment;
		segmentIndex = 0;
	}
	
	public void rotateToward(int waypointIndex) {
		Point lookAt = waypoints.get(waypointIndex);
		double dir = Math.toDegrees(Math.atan2(lookAt.posY - y, lookAt.posX - x));
		rotate(dir);
	}
	
	/**
	 * Rotates the current bitmap, not the original, so successive calls add up. The +90 is added
	 * to the heading that rotateToward computes with atan2. createBitmap returns the bounding box
	 * of the result, so width and height can change.
	 */
	public void rotate(double angle) {
		Matrix matrix = new Matrix();
		matrix.preRotate((float) angle + 90.0f, getWidth()/2f, getHeight()/2f);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight(), matrix, true);
	}
	
	public void setAlpha(int value) {
		alpha = value;
		drawPaint.setAlpha(alpha);
	}

	public Point addWaypoint(double posX, double posY) {
		if (waypoints == null) {
			waypoints = new ArrayList<Point>();
		}
		Point waypoint = new Point(posX, posY);
		waypoints.add(waypoint);
		return waypoint;
	}
	
	/**
	 * A shallow copy: bitmap, waypoints, segments and route are shared with the original. Only
	 * drawPaint is new, and it does not carry the original's alpha.
	 */
	public Object clone() { 
        try { 
            Sprite copy = (Sprite) super.clone(); 
            copy.drawPaint = new Paint();
            return copy;
        } catch(CloneNotSupportedException e) { 
            Log.d("Sprite", "Could not clone...");
            return null;
        } 
    } 	
	
	public int getWidth() {
		return bitmap.getWidth();
	}
	
	public int getHeight() {
		return bitmap.getHeight();
	}

	public ArrayList<PathSegment> getSegments() {
		return segments;
	}
}
