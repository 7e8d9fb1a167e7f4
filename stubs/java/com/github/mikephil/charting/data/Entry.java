package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 3.0's Entry (the library is served by no registry): one data point.
 */
public class Entry {

    /**
     * These are final here, unlike MPAndroidChart, where setX and setY change a point.
     */
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
