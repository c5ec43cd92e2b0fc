/*
 * Sets up process-wide services when the app starts and keeps a few shared objects for the rest of
 * the app. onCreate installs crash logging, configuration, HTTP and push helpers, a Glide-backed
 * loader for the image picker, and a connectivity receiver. It then configures Universal Image
 * Loader, caching to external storage when it is mounted and to the internal cache directory
 * otherwise. Only in the process whose name matches the checked string does it start the download
 * and local file HTTP services and build a bitmap LruCache. Activities register themselves by tag
 * so that exit can finish them all and end the process.
 */
package com.lorvinex.ttkvod;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qpstv.app.R;
import com.umeng.analytics.MobclickAgent;
import com.lorvinex.broadcast.NetStateBroadcast;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.XyHttpManage;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.tools.CrashHandler;
import com.lorvinex.tools.JPushHelper;
import com.lorvinex.tools.ProcessManager;
import com.lorvinex.ttkvod.play.server.FileHttpService;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class TTKApplication extends Application{
	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static TTKApplication mInstance;
	private static final String TAG = "TTKApplication";
	/**
	 * Open activities keyed by tag; adding the same tag again replaces the earlier entry, and exit
	 * finishes every entry.
	 */
	private HashMap<String, Activity> activityMap = new HashMap<String, Activity>();
	/**
	 * Bitmap memory cache, created only in the matching process, so it stays null in any other
	 * process.
	 */
	public LruCache<String, Bitmap> map;
	int menuId;
	private DisplayImageOptions option;//图片加载方式设置
	private ImageLoaderConfiguration loaderConfig;

	public NetStateBroadcast netStateReceiver;

	private File pictureCacheDir;

	/**
	 * MultiDex must be installed here, before onCreate, so classes in secondary dex files can be
	 * loaded by the later setup.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {

		// 崩溃记录
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		super.onCreate();
		mInstance = this;
		// 初始化配置
		TTKVodConfig.initConfig(this);
		XyHttpManage.setApplication(this);
		JPushHelper.init(this);

		ISNav.getInstance().init(new ImageLoader() {
			@Override
			public void displayImage(Context context, String path, ImageView imageView) {
				//Glide 加载图片简单用法
				Glide.with(context).load(path).into(imageView);
			}
		});



		// Kept in a field because exit needs this same instance to unregister it.
		netStateReceiver = new NetStateBroadcast(this);
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netStateReceiver, intentFilter);



		// With external storage mounted, images are cached in the RootFile directory and a
		// .nomedia marker is written there; otherwise the internal cache directory is used and the
		// display options turn disk caching off.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			pictureCacheDir = RootFile.getCacheFiles();
			// 初始化图片加载相关
			loaderConfig = initImageLoaderConfig(pictureCacheDir, true);
			option = initDisplayImageOptions(true);
			hideCacheDir(pictureCacheDir.getAbsolutePath());
		} else {

			pictureCacheDir = getApplicationContext().getCacheDir();
			// 初始化图片加载相关
			loaderConfig = initImageLoaderConfig(pictureCacheDir, false);
			option = initDisplayImageOptions(false);
		}
		// The shared loader must be initialized with this configuration before any displayImage
		// call that relies on it.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(loaderConfig);

		if ("com.briterex.ttkvod".equals(ProcessManager.getCurrentProcessName(this))){
			startDownloadService();
			startFileHttpService();
			// 初始化图片缓存机制
			long maxMemory = Runtime.getRuntime().maxMemory();
			// One sixth of the heap limit, in bytes; for example, a 192 MB limit gives a 32 MB
			// cache.
			int cacheSize = (int) (maxMemory / 6);
			map = new LruCache<String, Bitmap>(cacheSize) {

				@Override
				protected int sizeOf(String key, Bitmap value) {
					// 以位图解码后占用的内存字节数作为缓存大小
					// The size is the decoded bitmap's byte count, counted in the same bytes as
					// cacheSize.
					return value.getRowBytes() * value.getHeight();
				}
			};

		}
	}

	/**
	 * 启动本地流媒体服务器
	 */
	private void startFileHttpService() {
		Intent httpService = new Intent(this, FileHttpService.class);
		this.startService(httpService);
	}

	/**
	 * 启动下载的服务
	 */
	private void startDownloadService() {
		this.startService(new Intent(this, DownloadVideoService.class));
	}




	/**
	 * Builds new options on each call: empty_image for loading, empty URI and failure, memory and
	 * disk caching, ARGB_8888 bitmaps scaled exactly to the view, and EXIF rotation applied.
	 */
	public DisplayImageOptions imageOption() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.empty_image);
		builder.showImageOnFail(R.drawable.empty_image);
		builder.showImageOnLoading(R.drawable.empty_image);
		builder.cacheOnDisk(true);
		builder.cacheInMemory(true);
		// 设置位图的配置.如何解码图片。
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.considerExifParams(true);
		return builder.build();
	}

	/**
	 * Same settings as imageOption, plus a 1000 ms fade-in when the image is shown.
	 */
	public DisplayImageOptions imageAnimOption() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.empty_image);
		builder.showImageOnFail(R.drawable.empty_image);
		builder.showImageOnLoading(R.drawable.empty_image);
		builder.cacheOnDisk(true);
		builder.cacheInMemory(true);
		//设置位图的配置.如何解码图片。
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.displayer(new FadeInBitmapDisplayer(1000));
		builder.considerExifParams(true);

		return builder.build();
	}



	/**
	 * 初始化图片的加载器
	 *
	 * @param isCacheOnCisc ：是否缓存到disk上
	 * @return 设置好的 DisplayImageOptions
	 */
	private DisplayImageOptions initDisplayImageOptions(boolean isCacheOnCisc) {

		// Disk caching follows the flag while memory caching is always on, and images are drawn
		// with corners rounded at radius 25.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_image)//设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.empty_image)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.empty_image)//设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(isCacheOnCisc)//设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(25))//是否设置为圆角，弧度为多少
				.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();//构建完成
		return options;
	}


	/**
	 * 初始化图片的加载器配置
	 *
	 * @param isCacheOnDisk ：是否缓存到disk上
	 * @return 设置好的 ImageLoaderConfiguration
	 */
	private ImageLoaderConfiguration initImageLoaderConfig(File file, boolean isCacheOnDisk) {
		// 获得构建对象
		ImageLoaderConfiguration.Builder imageloaderConfigBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		// Loader threads run at priority 3, the newest requests are served first (LIFO), and 4
		// percent of available memory goes to the memory cache.
		imageloaderConfigBuilder.threadPriority(3).// 设置当前线程的优先级
				tasksProcessingOrder(QueueProcessingType.LIFO).// 设置图片下载和显示的工作队列排序
				memoryCacheSizePercentage(4);
		// Disk cache file names are MD5 hashes of the image URI, so any URI maps to a valid file
		// name.
		imageloaderConfigBuilder.diskCache(new UnlimitedDiskCache(file, null, new Md5FileNameGenerator()));
		if (!isCacheOnDisk) {
			imageloaderConfigBuilder.diskCacheSize(4 * 1024 * 1024);//设置缓存的大小
		}
		return imageloaderConfigBuilder.build();
	}

	/**
	 * 创建一个隐藏的  .nomedia 文件
	 *
	 * @param dirRootName 根目录的名称
	 */
	private void hideCacheDir(String dirRootName) {
		// A .nomedia file tells the Android media scanner to skip this directory, which keeps
		// cached images out of gallery apps.
		String nomediaFile = dirRootName + "/.nomedia";
		File file = new File(nomediaFile);
		File parentFile = file.getParentFile();
		// Missing directories are created first, because createNewFile needs the parent to exist;
		// an existing .nomedia file is left as it is.
		if (!parentFile.exists()) {
			parentFile.mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		} else {
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
			}
		}
	}


	// 添加Activity到容器中
	public void addActivity(String tag, Activity activity) {
		Log.d(TAG, "添加 ： " + tag);
		activityMap.put(tag, activity);
	}

	// 从容器中移除Activity
	public void delActivity(String tag) {
		Log.d(TAG, "移除 ： " + tag);
		activityMap.remove(tag);
	}

	public HashMap<String, Activity> getActivityMap() {
		return activityMap;
	}


	/**
	 * 关闭主程序使用
	 */
	public void exit() {
		//用于关闭应用的时候统计
		MobclickAgent.onKillProcess(this);
		// Pairs with the registerReceiver call in onCreate and runs before any activity is
		// finished.
		unregisterReceiver(netStateReceiver);
		try {
			// The finally block calls System.exit(0) even when finishing an activity throws.
			Iterator<String> itList = activityMap.keySet().iterator();
			//遍历所有的activity
			while (itList.hasNext()) {
				//finish掉所有activity
				activityMap.get(itList.next()).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 强制结束进程
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only requests a garbage collection; no cache held here is cleared.
		System.gc();  //手动释放内存
	}

	/**
	 * Plain holder for a menu id shared through the application instance; it starts at 0.
	 */
	public void setMenuId(int id) {
		menuId = id;
	}
	public int getMenuId() {
		return menuId;
	}

	public static TTKApplication getInstance() {
		return mInstance;
	}
}
