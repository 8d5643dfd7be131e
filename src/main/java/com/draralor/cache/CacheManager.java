/*
 * Holds process-wide cache and request settings as static state, and builds the two request queues
 * the rest of the program uses: one for string responses and one for images. init must run first.
 * It checks both paths, records the tag, cache version and context, and creates the queues from
 * the given paths and sizes plus the file counts held in CacheParams, but only when the context is
 * non-null. The clear methods and getImageLoader then act on those queues. Before init the clear
 * methods do nothing, and getImageLoader depends on the stored context.
 */
package com.draralor.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draralor.volley.RequestQueue;
import com.draralor.volley.toolbox.ImageLoader;
import com.draralor.volley.toolbox.ImageMemoryCache;
import com.draralor.volley.toolbox.Volley;

public class CacheManager{
	
	/**
	 * Stays null until init assigns it.
	 */
	public static String TAG; //log 过滤标签

	/**
	 * Created by the first getImageLoader call and reused by every later call.
	 */
	private static ImageLoader imageLoader;

	// cache oepn or not
	private static boolean cacheEnabled = true;

	public static final int maxConcurrent = 150; 

	public static final boolean retryEnabled = true;

	public static RequestQueue stringQueue;

	public static RequestQueue imageQueue;

	/**
	 * Read through getMaxStringCount and getMaxImageCount, and nothing here changes either value.
	 */
	private static int maxStringCount = 100;
	private static int maxImageCount = 1;

	public static final int STRING_CACHE_ID = 1;
	public static final int IMAGE_CACHE_ID = 2;

	public static String cacheVersion;

	public static Context mContext;

	// 设置默认超时时间配置
	public static class TimeoutConfig {
		private static int timeout = 3000;

		public static int getTimeout() {
			return timeout;
		}

		public static void setTimeout(int timeout) {
			// Zero or negative values are ignored, so the timeout stays at its current value, 3000
			// ms until a valid one is set.
			if (timeout > 0) {
				TimeoutConfig.timeout = timeout;
			}
		}
	}
	
	/**
	 * Static members are settings shared across the process, while the path and size fields belong
	 * to each instance; init builds one instance only to carry its arguments into the queues.
	 */
	public static class CacheParams {

		/**
		 * Default on/off for the cache
		 */
		protected static final boolean DEFAULT_ENABLED = true;

		/**
		 * Default cache folder name
		 */
		protected static final String DEFAULT_STRING_DIR = "cache";
		protected static final String DEFAULT_IMAGE_DIR = "images";

		/**
		 * Default disk cache size in bytes
		 */
		protected static final int DEFAULT_STRING_SIZE = 5 * 1024 * 1024;
		protected static final int DEFAULT_IMAGE_SIZE = 50 * 1024 * 1024;

		/**
		 * Whether to clear the cache on start
		 */
		protected static boolean clearOnStart = false;

		// 默认的缓存文件个数
		private static int stringFileCount;
		/**
		 * Both counts stay 0 until their setters run, and init passes whatever they hold to the
		 * queues, so set them before calling init.
		 */
		private static int imageFileCount;
		private static int defaultExpiry = 20 * 60 * 1000; // 20 分钟

		public static int getDefaultExpiry() {
			return defaultExpiry;
		}

		public static void setDefaultExpiry(int defaultExpiry) {
			CacheParams.defaultExpiry = defaultExpiry;
		}

		public static boolean isClearOnStart() {
			return clearOnStart;
		}

		public static void setClearOnStart(boolean clearOnStart) {
			CacheParams.clearOnStart = clearOnStart;
		}

		public static int getStringFileCount() {
			return stringFileCount;
		}

		public static void setStringFileCount(int stringFileCount) {
			// A zero or negative count throws instead of being stored, which keeps the stored
			// count positive once set.
			if(stringFileCount > 0){
				CacheParams.stringFileCount = stringFileCount;
			}else{
				throw new IllegalArgumentException("file numbers should  greater than 0");
			}
		}

		public static int getImageFileCount() {
			return imageFileCount;
		}

		public static void setImageFileCount(int imageFileCount) {
			if(imageFileCount > 0){
				CacheParams.imageFileCount = imageFileCount;
			}else{
				throw new IllegalArgumentException("file numbers should  greater than 0");
			}
		}

		private String stringPath = DEFAULT_STRING_DIR;
		private String imagePath = DEFAULT_IMAGE_DIR;
		private int stringSize = DEFAULT_STRING_SIZE;
		private int imageSize = DEFAULT_IMAGE_SIZE;

		/**
		 * L1 Image Cache size in bytes
		 */
		protected static int imageL1Size;

		public CacheParams() {
		}

		/**
		 * 构造函数，可设置存储路径
		 */
		public CacheParams(String stringPath, String imagePath, int stringSize,
				int imageSize) {
			this.stringPath = stringPath;
			this.imagePath = imagePath;
			this.stringSize = stringSize;
			this.imageSize = imageSize;
		}
	}

	/**
	 * initi cache manager in application;
	 */
	public static void init(String TAG, String cacheVersion, Context mContext,
			String stringPath, String imagePath, int stringSize, int imageSize) {
		if(TextUtils.isEmpty(stringPath)){
			throw new IllegalArgumentException("The string cache path should not empty!");
		}
		
		if(TextUtils.isEmpty(imagePath)){
			throw new IllegalArgumentException("The image cache path should not empty!");
		}

		CacheParams cacheParams = new CacheParams(stringPath,imagePath, stringSize,imageSize); 
		CacheManager.TAG = TAG;
		CacheManager.cacheVersion = cacheVersion;
		CacheManager.mContext = mContext;

		// With a null context no queue is created and both stay null, so the clear methods do
		// nothing and getImageLoader has no queue to use.
		if(CacheManager.mContext != null){
			stringQueue = Volley.newRequestQueue(mContext, cacheParams.stringPath, cacheParams.stringSize, 1, 2, CacheParams.stringFileCount);
			imageQueue = Volley.newRequestQueue(mContext, cacheParams.imagePath, cacheParams.imageSize, 1, 3, CacheParams.imageFileCount);
		}
	}

	public static void clearStringCache() {
		if (stringQueue != null) {
			stringQueue.getCache().clear();
		}
	}
	
	public static void clearImageCache(){
		if(imageQueue != null){
			imageQueue.getCache().clear();
		}
	}
	
	public static void clearAllCaches(){
		clearStringCache();
		clearImageCache();
	}

	/**
	 * @return max String cache count
	 */
	public static int getMaxStringCount() {
		return maxStringCount;
	}
	
	/*
	 * @return max Image cache count
	 */
	public static int getMaxImageCount() {
		return maxImageCount;
	}
	
	/*
	 * new ImageLoader Object according the imageQueue
	 */
	public static ImageLoader getImageLoader() {
		// Built on the first call only: it reads the stored context, so init with a non-null
		// context must run before it, and the memory cache size is fixed at that first call.
		if(imageLoader == null){
			int memClass = ((ActivityManager)mContext.getSystemService( Context.ACTIVITY_SERVICE ) ).getMemoryClass();
	        // Use 1/8th of the available memory for this memory cache.
			CacheParams.imageL1Size = 1024 * 1024 * memClass / 8;
			// Logs the size in megabytes, not the byte count just computed.
			Log.i("jdoe_cache","IMAGE_L1_SIZE :"+memClass / 8);
			imageLoader = new ImageLoader(imageQueue, new ImageMemoryCache(CacheParams.imageL1Size));
		}
		return imageLoader;
	}

	/**
	 * 是否使用缓存
	 */
	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * 设置是否使用缓存
	 *
	 * @param cacheEnabled
	 *            如果设置为true，将使用缓存；否则，将关闭缓存
	 */
	public static void setCacheEnabled(boolean cacheEnabled) {
		CacheManager.cacheEnabled = cacheEnabled;
	}

}
