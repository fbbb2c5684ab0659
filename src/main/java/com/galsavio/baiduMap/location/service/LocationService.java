/*
 * Holds one Baidu LocationClient together with the option last applied to it. The constructor
 * applies the high-accuracy default at once, so start works without further setup. Callers may
 * switch to the battery-saving option through setLocationOption.
 */
package com.galsavio.baiduMap.location.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

/**
 * 定位服务：包装百度定位的 LocationClient。SZWCG_Application 创建一个（locationService），
 * 各页面共用：设置定位参数、注册监听、开始/停止定位、再请求一次定位。
 */
public class LocationService {

	private LocationClient client;
	private LocationClientOption option;

	public LocationService(Context context) {
		client = new LocationClient(context);
		setLocationOption(getDefaultLocationClientOption());
	}

	/** 注册定位监听 */
	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	/** 注销定位监听 */
	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	/** 设置定位参数 */
	public void setLocationOption(LocationClientOption option) {
		// Keeping the option here as well lets getOption report exactly what the client was last
		// given. Each factory method below returns a new option object on every call.
		this.option = option;
		client.setLocOption(option);
	}

	/** 当前的定位参数 */
	public LocationClientOption getOption() {
		return option;
	}

	/** 默认定位参数：高精度模式（GPS 和网络），要地址（页面要判断国家） */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hi_Accuracy);
		option.setIsNeedAddress(true);
		return option;
	}

	/** 低功耗定位参数：只用网络定位，要地址 */
	public LocationClientOption getDefaultLocationClientOptionLocationMode_Battery_Saving() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Battery_Saving);
		option.setIsNeedAddress(true);
		return option;
	}

	/** 开始定位 */
	public void start() {
		client.start();
	}

	/** 停止定位 */
	public void stop() {
		client.stop();
	}

	/** 再请求一次定位，结果回到已注册的监听 */
	public void requestLocation() {
		client.requestLocation();
	}
}
