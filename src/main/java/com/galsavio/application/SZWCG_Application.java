package com.galsavio.application;

import android.app.Application;

import com.galsavio.http.UMOHttpService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口，初始化全局使用的服务
 */
public class SZWCG_Application extends Application {

	private static SZWCG_Application instance;

	public static SZWCG_Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 网络请求客户端
		UMOHttpService.initService();
		// 图片加载（全局配置）
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
