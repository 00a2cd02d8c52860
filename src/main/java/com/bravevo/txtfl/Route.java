/*
 * Fixed set of pass routes. Each carries a complexity factor, a catch distance upfield, a
 * horizontal position and a list of points, all set once by the constructor and read through
 * getters.
 */
package com.bravevo.txtfl;

import java.util.Arrays;
import java.util.List;

/**
 * Defines various pass routes.
 */
public enum Route {
    /**
     * Arguments run complexity, distance, x position, points, which differs from the field order;
     * DIG, for instance, gets complexity 1.2, distance .75, x position .8 and two points.
     */
    STAB(1.1, .25, .5, Arrays.asList(new Point(0.0, 1.0))),
    SLANT(1.1, .25, .40, Arrays.asList(new Point(0.0, .20))),
    SWING(1.1, .25, .1, Arrays.asList(new Point(1.0, 0.0))),
    CROSS(1.1, .50, .80, Arrays.asList(new Point(.2, .8))),
    COMEBACK(1.3, .50, .1, Arrays.asList(new Point(.9, 1.2))),
    CURL(1.2, .50, .3, Arrays.asList(new Point(.9, 1.2))),
    FADE(1.1, .75, .1, Arrays.asList(new Point(1.0, .3))),
    DIG(1.2, .75, .8, Arrays.asList(new Point(.2, .1), new Point(.4, .7))),
    OUT(1.3, .75, .08, Arrays.asList(new Point(0.0, 1.0))),
    CORNER(1.4, 1.0, .08, Arrays.asList(new Point(0.0, .8))),
    POST(1.3, 1.0, .3, Arrays.asList(new Point(0.0, .5)));

    private final double xPos;

    /**
     * How complex this route is
     */
    private final double complexity;
    /**
     * How far upfield the ball should be caught
     */
    private final double dist;

    /**
     * Held as a raw List and handed out unchecked as List<Point>; Arrays.asList lists are
     * fixed-size, so callers can replace elements but not add or remove them.
     */
    private final List subRoutes;

    Route(double complexity, double dist, double xPos, List<Point> subRoutes) {
        this.complexity = complexity;
        this.dist = dist;
        this.xPos = xPos;
        this.subRoutes = subRoutes;
    }

    /**
     * Higher number means a more complex route.
     */
    public double getComplexity() {
        return complexity;
    }

    public double getDist() {
        return dist;
    }

    public List<Point> getSubRoutes() {
        return subRoutes;
    }

    public double getXPos() {
        return xPos;
    }
}
