/*
 * Holds coordinate type name constants and a shared array of weights.
 */
package com.galsavio.baiduMap.location.service;

public class Utils {

	public static final String CoorType_GCJ02 = "gcj02";
    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_BD09MC = "bd09";
	/**
	 * The array is public and not final, so any caller can replace it or change its elements.
	 */
	public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f }; // 地球记录的权重
}
