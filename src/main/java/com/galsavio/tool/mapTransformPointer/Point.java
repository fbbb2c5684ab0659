/*
 * Immutable pair of doubles fixed in the constructor; conversions return new points.
 */
package com.galsavio.tool.mapTransformPointer;

/**
 * 坐标点：x为经度，y为纬度
 */
public class Point {

	private double x;
	private double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
