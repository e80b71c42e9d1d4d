/*
 * Sets up process-wide state once per application start, in a fixed order. It installs a crash
 * handler that saves the stack trace through ErrorCache and then hands the exception to the
 * handler installed before it. It then configures the shared ImageLoader with the app's display
 * options and ServerImageDownloader, sets the temp-file root directory, starts the location and
 * travel services, and starts the push client. Screens and adapters call ImageLoader.getInstance()
 * without configuring it, so the loader set up here serves all of them.
 */
package com.qz.liang.toumaps;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.Frontia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qz.liang.toumaps.business.support.ErrorCache;
import com.qz.liang.toumaps.service.travel.LocationService;
import com.qz.liang.toumaps.service.travel.TravelService;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.util.TempFileManager;
import com.qz.liang.toumaps.util.http.ServerImageDownloader;

/**
 * 应用启动：错误记录、图片加载器、临时目录、后台服务和推送
 */
public class ToumapsApplication extends Application {

	private static final String PUSH_API_KEY = "toumaps";// 推送应用key

	@Override
	public void onCreate() {
		super.onCreate();

		// 未捕获的异常先存入错误缓存（下次启动时上报），再交给原来的处理器
		final Thread.UncaughtExceptionHandler previous = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				// Any failure while saving is caught so it cannot replace the crash being handled,
				// and the earlier handler still runs afterwards.
				try {
					new ErrorCache(ToumapsApplication.this).save(Log
							.getStackTraceString(e));
				} catch (Throwable t) {
					t.printStackTrace();
				}
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});

		// 图片加载器，须在任何界面加载之前（首页菜单一创建就显示头像）
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			// Only when the process hosts a second Application (tests): the old one holds the
			// old context.
			loader.destroy();
		}
		loader.init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(ImageOptionsHolder.getDisplayOptions())
				.imageDownloader(new ServerImageDownloader(this)).build());

		// 临时文件目录
		TempFileManager.initRootDir(true);

		// 定位和集合提醒服务
		startService(new Intent(this, LocationService.class));
		startService(new Intent(this, TravelService.class));

		// 推送
		Frontia.init(this, PUSH_API_KEY);
		Frontia.getPush().start();
	}
}
