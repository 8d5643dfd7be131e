/*
 * Catches uncaught exceptions for the whole process and reopens the player screen with the last
 * saved playback state instead of ending with the system handler. init remembers the previous
 * default handler and installs this singleton. uncaughtException asks handleCrash, which reads
 * crash_ prefixed preference values into a PlayerActivity intent, starts it and finishes the
 * current activity; the process then sleeps a second and kills itself. collectDeviceInfo fills a
 * shared map with version and Build fields, and saveCrashLog combines that map with the
 * exception's stack traces into a text file on external storage.
 */
package com.mj.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.mj.app.player.IjkPlayerActivity;
import com.mj.app.player.PlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义异常捕获类
 *
 */
public class CrashHandler implements UncaughtExceptionHandler{
	
	private static final String TAG = "CrashInfo";
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();//CrashHandler实例
	private Context mContext;//程序的Context对象
	
	/**
	 * Captured in init so that an exception handleCrash declines can still reach the handler that
	 * was installed before; it stays null if there was none.
	 */
	private UncaughtExceptionHandler defaultHandler;//系统默认的UncaughtException处理类
	private Map<String, String> deviceInfo = new HashMap<String, String>();//用来存储设备信息
	/**
	 * Used only by saveCrashLog to give each log file a timestamped name.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");//用于格式化日期 作为日志文件名的一部分
	
	//获取CrashHandler实例，单例模式
	public static CrashHandler getInstance(){
		return INSTANCE;
	}
	
	//初始化
	public void init(Context context){
		// Must be called before any crash. The context is later used to start the player and is
		// cast to IjkPlayerActivity in handleCrash, so it has to be that activity.
		mContext = context;
		// The old default is read before this object replaces it; in the reverse order the saved
		// handler would be this object itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	//当UncaughtException发生时会转入该重写的方法来处理
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	// handleCrash returns false only for a null throwable. When it declines and no earlier
    	// handler exists, the else branch still runs and the process is killed.
    	if(!handleCrash(ex) && defaultHandler != null){
    		//如果没有自定义处理就交给系统处理
    		defaultHandler.uncaughtException(thread, ex);
    	}else{
    		//Sleep一会后已处理异常退出程序
    		try{
    			Thread.sleep(1000);
    		}catch(InterruptedException e){
    			e.printStackTrace();
    		}
    		// Killing the process also ends the looping thread started in handleCrash.
    		android.os.Process.killProcess(android.os.Process.myPid());
    		System.exit(1);
    	}
    }
    
    /**
     * 处理异常，重新打开播放页
     * @param e
     * @return
     */
    public boolean handleCrash(Throwable e){
    	//当异常为空时不处理该异常
		if(e == null){
			return false;
		}
		
		// Starts a thread that logs once and then blocks in its own Looper, so it keeps running
		// until the process is killed.
		new Thread(){
			@Override
			public void run() {
				Log.e("crashHandler", "发生异常");
				
				Looper.prepare();
				Looper.loop();
				
			}
		}.start();


		// Each extra comes from a preference saved under a crash_ key; a missing key yields the
		// empty-string default. The casts require those preferences to hold strings.
		Intent restart = new Intent(mContext,PlayerActivity.class);
		restart.putExtra(AppConstants.PLAYER_URL_KEY, (String) PreferenceUtils.get(mContext, "crash_playerURL",""));
		restart.putExtra("gradeid",  (String) PreferenceUtils.get(mContext, "crash_gradeid",""));
		restart.putExtra("oppo_album_id", (String) PreferenceUtils.get(mContext, "crash_oppo_album_id",""));
		restart.putExtra("oppo_album_title", (String) PreferenceUtils.get(mContext, "crash_album_title",""));
		restart.putExtra("oppo_poster", (String) PreferenceUtils.get(mContext, "crash_poster",""));
		restart.putExtra("oppo_video_title", (String) PreferenceUtils.get(mContext, "crash_video_title",""));
		restart.putExtra("oppo_video_id", (String) PreferenceUtils.get(mContext, "crash_video_id",""));
		mContext.startActivity(restart);
		((IjkPlayerActivity) mContext).finish();
		// Every non-null throwable is reported as handled, which sends uncaughtException down the
		// sleep-and-kill path.
		return true;
    }
    
    /**
     * 收集设备参数信息
     * @param context
     */
    public void collectDeviceInfo(Context context){
    	// The version name is stored as the text "null" when absent, and the version code as a
    	// decimal string.
    	try{
    		PackageManager pm = context.getPackageManager();//获得PackageManager对象
    		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
    		if(pi != null){
    			String versionName = pi.versionName == null ? "null" : pi.versionName;
    			String versionCode = pi.versionCode + "";
    			//保存版本号
    			deviceInfo.put("versionName", versionName);
    			deviceInfo.put("versionCode", versionCode);
    		}
    	}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	//使用反射获取Build类的所有字段
    	Field[] fields = Build.class.getDeclaredFields();
    	// Each declared field of Build is read through reflection. For static fields the object
    	// passed to get is ignored. A failing field is logged and skipped, and the loop goes on.
    	for(Field field : fields){
    		try{
    			field.setAccessible(true);
    			// Keys are field names, so calling this method again overwrites the earlier
    			// entries instead of duplicating them.
    			deviceInfo.put(field.getName(), field.get("").toString());
    			Log.d(TAG, field.getName() + ":" + field.get(""));
    		}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (IllegalAccessException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * 保存错误信息到文件中
     * @param ex
     * @return
     */
    private String saveCrashLog(Throwable ex){
    	// The report starts with one key=value line per device entry, in HashMap iteration order,
    	// followed by the stack traces.
    	StringBuffer sb = new StringBuffer();
    	
    	for(Map.Entry<String, String> entry : deviceInfo.entrySet()){
    		String key = entry.getKey();
    		String value = entry.getValue();
    		sb.append(key + "=" + value + "\r\n");
    	}
    	
    	Writer writer = new StringWriter();
    	PrintWriter pr = new PrintWriter(writer);
    	ex.printStackTrace(pr);
    	// The same trace also goes to standard error, outside the report.
    	ex.printStackTrace();
    	Throwable cause = ex.getCause();
    	// Walks the cause chain and appends each cause's trace after the top-level one, with a
    	// CRLF after each.
    	while(cause != null){
    		cause.printStackTrace(pr);
    		pr.append("\r\n");
    		cause = cause.getCause();
    	}
    	pr.close();
    	String result = writer.toString();
    	sb.append(result);
    	String fileName = "LogInformation" + "-" +dateFormat.format(new Date()) + ".log";
    	// Writes only when external storage is mounted. It returns the bare file name on success,
    	// and null when storage is unavailable or the write throws.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		try {
    			File dir = new File(Environment.getExternalStorageDirectory()+"/" + "LogInformation");
    			Log.v(TAG, dir.toString());
    			if(!dir.exists()){
    				// mkdir creates only the last directory level, beneath the external storage
    				// root.
    				dir.mkdir();
    			}
    			FileOutputStream fos = new FileOutputStream(dir + "/" +fileName);
    			fos.write(sb.toString().getBytes());
    			fos.close();
    			return fileName;
    		}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
}
