/*
 * Writes log lines prefixed with the caller's simple class name, method and line number, taken
 * from the current thread's stack trace. The static flags derive from level, and setDebugMode
 * switches them between all on (level 5) and all off (level 0). Each of d, i, w and e formats the
 * text first and then writes it only when DEBUG is true.
 */
package com.draralor.log;

import android.util.Log;

public class Logger {
	private static final int stackOffset = 3;
	private static final int size = 1;
	
	//可打印的log的级别由低至高依次为：
	//VERBOSE < DEBUG < INFO < WARN < ERROR
	
	public static int level = 5;
	/**
	 * Computed once at class load from level 5; assigning level directly does not refresh these
	 * flags, only setDebugMode does.
	 */
	public static boolean verboseEnabled = level > 4;
	public static boolean DEBUG = level > 3;
	public static boolean infoEnabled = level > 2;
	public static boolean warnEnabled = level > 1;
	public static boolean errorEnabled = level > 0;
	
	public static void setDebugMode(boolean debug) {
		level = debug ? 5 : 0;
		verboseEnabled = level > 4;
		DEBUG = level > 3;
	    infoEnabled = level > 2;
		warnEnabled = level > 1;
		errorEnabled = level > 0;
	}
	
    public static String describe(Object object) {
        // An object of class Foo with hash 255 gives "Fooff "; a negative hash is sign-extended,
        // so it prints as sixteen hex digits.
        return object.getClass().getSimpleName() + Long.toHexString(object.hashCode()) + " ";
    }

	public static void d(String TAG, String errMsg){
		String formatedDebugMessage = formatStackTrace(errMsg, Thread.currentThread().getStackTrace(), stackOffset, size);
		if (DEBUG)
			Log.d(TAG, formatedDebugMessage);
	}
	
	public static void i(String TAG, String errMsg){
		String formatedDebugMessage = formatStackTrace(errMsg, Thread.currentThread().getStackTrace(), stackOffset, size);
		if(DEBUG)
			Log.i(TAG, formatedDebugMessage);
	}
	
	public static void w(String TAG, String errMsg){
		String formatedDebugMessage = formatStackTrace(errMsg, Thread.currentThread().getStackTrace(), stackOffset, size);
		if(DEBUG)
			Log.w(TAG, formatedDebugMessage);
	}
	
	public static void e(String TAG, String errMsg){
		String formatedDebugMessage = formatStackTrace(errMsg, Thread.currentThread().getStackTrace(), stackOffset, size);
		if(DEBUG)
			Log.e(TAG, formatedDebugMessage);
	}
	
	/*
	 * Debug信息，带有类名和行号
	 */
	private static String formatStackTrace(String message, StackTraceElement[] stackTrace, int offset, int size){
		String debugMessage = "";
		try {
			StackTraceElement element;
            // The caller of d/i/w/e is the frame after Logger's own: stackTrace[3] on ART (which puts
            // VMStack first), stackTrace[2] on a JVM; gives e.g. "MyActivity.onCreate:42: msg".
            while (offset > 0 && !stackTrace[offset - 1].getClassName().equals(Logger.class.getName())) {
                offset--;
            }
            // Every caller passes size 1, so exactly one frame is appended.
            for (int i = offset; i < (offset + size); i++) {
                element = stackTrace[i];

                int lineNumber = element.getLineNumber();
                String methodName = element.getMethodName();
                String className = element.getClassName();
                debugMessage += className.substring(className.lastIndexOf(".") + 1) +
                        "." + methodName + ":" + lineNumber + ": " + message;
            }
		} catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as an index past the end of the stack, falls back to the plain
            // message without a prefix.
            return message;
		}
		return debugMessage;
	}
}
