/*
 * Sets up the app-wide services once per process when Android creates the application: the HTTP
 * client, the image loader, one shared LocationService and the map SDK. It also keeps itself in a
 * static field so any code can reach it through getInstance.
 */
package com.galsavio.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.http.UMOHttpService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

/**
 * 应用入口，初始化全局使用的服务
 */
public class SZWCG_Application extends Application {

	private static SZWCG_Application instance;
	// 定位服务，各页面共用
	public LocationService locationService;

	public static SZWCG_Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this line has run, getInstance returns null.
		instance = this;
		// 网络请求客户端
		UMOHttpService.initService();
		// 图片加载（全局配置）
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 定位与地图，地图须在任何 MapView 之前初始化
		locationService = new LocationService(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
	}

	// 友盟推送
	public PushAgent getPushAgent() {
		return PushAgent.getInstance(this);
	}
}
