/*
 * Sets up process-wide state when the app starts and keeps it in static fields that activities
 * read directly: the application context, the local database handle, the server address and the
 * signed-in user's ids. onCreate must run first, because the getters read preferences through the
 * stored context and the image loader must be initialised before any image is displayed. The user
 * ids are cached in fields and filled from the login preferences on demand. clearLoginStatus drops
 * that cache, marks the user as logged out and sends the calling screen to the login activity.
 */
package com.ralrero.pricticeteach;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ralrero.pricticeteach.db.DBOperation;
import com.ralrero.pricticeteach.utils.FileUtils;
import com.ralrero.pricticeteach.utils.ShareDataUtils;
import com.ralrero.pricticeteach.utils.StringUtil;

import java.io.File;

public class ApplicationPT extends Application{
	
	/**
	 * Application context kept in a static field so the static getters can read shared preferences
	 * without a Context argument; it stays null until onCreate runs.
	 */
	private static Context instance;
	
	public static int firstX = 25;/** 课表调整相关*/
	public static int firstY = 190;/**  课表调整相关*/
	public static int tempY = 90;/**  课表调整相关*/
	public static int SidesX = 7+460;/**  课表调整相关*/
	public static int SideY = 190;/**  课表调整相关*/
	
	public static DBOperation dbo;
	
	public static final String SHARE_LOGIN_TAG = "login_preferences";
	
	/** 默认的IP与端口*/
	public static String tmpIpPort = "203.0.113.1:8093";
	
	/**
	 * Server address in ip:port form. LoginActivity splits it on the colon to fill its dialog and
	 * writes a new pair back here, so any later reader sees the change at once.
	 */
	public static String ipPort = "";
	
	private static DisplayImageOptions options;/** 图片加载配置*/
	
	public static String current_userGid = "";/**当前用户GID*/
	public static String current_userid = "";/**当前用户ID*/
	
	/**
	 * 初始化配置
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because the database, the image loader and the preference reads below all
		// take this context.
		instance = getApplicationContext();
		FileUtils.createAppFolder();/** 创建应用文件夹路径*/
		dbo = new DBOperation(instance);/** 本地训练计划与表单数据库*/
		ApplicationPT.initImageLoader(instance);/** 图片加载器*/
		
		// On a fresh process ipPort starts empty, so the saved "ipport" preference is used when
		// present and the built-in default otherwise; a pair saved from the login screen's network
		// dialog therefore wins over the default here.
		if(StringUtil.isNull(ipPort)){
			String tmp = ShareDataUtils.getSharedStringData(instance,
					ApplicationPT.SHARE_LOGIN_TAG, "ipport");
			if(StringUtil.isNull(tmp)){
				ipPort = tmpIpPort;
			}else{
				ipPort = tmp;
			}
		}
		
		
	}
	
	/**
	 * 获取当前用户id
	 * 
	 * @return
	 */
	public static String getUserid() {
		// Lazy fill: the stored "userid" preference is read only while the cached value counts as
		// empty, and the result is kept for later calls.
		if (StringUtil.isNull(current_userid)) {
			current_userid = ShareDataUtils.getSharedStringData(instance, ApplicationPT.SHARE_LOGIN_TAG,
					"userid");
		}
		return current_userid;
	}
	
	/**
	 * 获取当前用户GID
	 * 
	 * @return
	 */
	public static String getUserGid() {
		//非主动注销，保持用户的登录状态，不用每次都登录
		if (StringUtil.isNull(current_userGid)) {
			// Same lazy fill as getUserid, using the "userGID" key that LoginActivity writes after
			// a successful login.
			current_userGid = ShareDataUtils.getSharedStringData(instance, ApplicationPT.SHARE_LOGIN_TAG,
					"userGID");
		}
		return current_userGid;
	}
	
	/**
	 * 图片加载器
	 * @param context
	 */
	public static void initImageLoader(Context context) {

		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"Vendor/PricticeTeach/Cache");

		// Three download threads at priority NORM_PRIORITY - 2, which is 3, and a 2 MB
		// frequency-limited memory cache. Files go to disk under MD5-hashed names in the app's own
		// cache folder. LIFO order loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				// connectTimeout (5 s)
				// readTimeout (30 s)
				.writeDebugLogs()
				.build();
		// ImageLoader is a singleton, so this init has to happen before any displayImage call;
		// onCreate does it at startup.
		ImageLoader.getInstance().init(config);
	}
	
	/** 设置图片加载参数*/
	public static DisplayImageOptions getDisplayImageOptions() {
		// Built on the first call, after which the same instance is returned to every caller.
		// Images are decoded as RGB_565 (2 bytes per pixel), cached both in memory and on disk,
		// and shown with drawable placeholders while loading, for an empty URI and on failure.
		if(options == null) {
			options = new DisplayImageOptions.Builder()
                	.showImageOnLoading(R.drawable.ic_empty) // resource or drawable
                	.showImageForEmptyUri(R.drawable.ic_error) // resource or drawable
                	.showImageOnFail(R.drawable.ic_error) // resource or drawable
                	.cacheInMemory(true)
                	.cacheOnDisc(true)
                	.considerExifParams(true)
                	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                	.bitmapConfig(Bitmap.Config.RGB_565)
                	.resetViewBeforeLoading(true)
                	.displayer(new RoundedBitmapDisplayer(20))
                	.displayer(new FadeInBitmapDisplayer(100))
			.build();
		}
		return options;
	}
	
	/**
	 * 处理注销切换用户
	 */
	public static void clearLoginStatus(Activity context) {
		// Only the cached ids and the isLogin flag change. The stored userid and userGID
		// preferences stay in place, so the login screen can still prefill the user name.
		current_userid = null;
		current_userGid = null;
		ShareDataUtils.setSharedBooleanData(instance, ApplicationPT.SHARE_LOGIN_TAG,
				"isLogin", false);
		// NO_HISTORY keeps the login screen out of the back stack once the user leaves it.
		// Finishing the caller removes the signed-out screen from the stack.
		context.startActivity(new Intent(context,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
		context.finish();
	}
	
}
