package com.bravevo.txtfl;

/** Stores an immutable x, y point */
public class Point
{
    public final double xValue, yValue;

    /**
     * The fields are final, so a Point never changes after construction.
     */
    public Point(double xValue, double yValue)
    {
        this.xValue = xValue;
        this.yValue = yValue;
    }
}
