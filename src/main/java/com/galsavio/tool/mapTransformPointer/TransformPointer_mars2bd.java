/*
 * Converts a BD-09 point to GCJ-02. It subtracts fixed offsets, then applies small sine and cosine
 * corrections to radius and angle in polar form. The input is left unchanged.
 */
package com.galsavio.tool.mapTransformPointer;

/**
 * 百度坐标系(BD-09)与火星坐标系(GCJ-02)的转换
 */
public class TransformPointer_mars2bd {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	// BD-09 转 GCJ-02（高德）
	public static Point bd2mars(Point bd) {
		double x = bd.getX() - 0.0065;
		double y = bd.getY() - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new Point(z * Math.cos(theta), z * Math.sin(theta));
	}
}
