/*
 * Holds a 2D position and a delta; prints the position as "x, y".
 */
package com.normeren.stpatricksdaycrop.uielements;

public class Point {
    float x,y;
    public float dx, dy;

    public Point() {
    }

    @Override
    public String toString() {
        return x + ", " + y;
    }
}
