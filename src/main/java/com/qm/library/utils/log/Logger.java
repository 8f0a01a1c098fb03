/*
 * Routes log messages to android.util.Log at debug, info, warn, error and verbose levels, or to
 * standard output, either under a caller-supplied tag or under the fixed default tag. Nearly every
 * method first checks the shared static enabled flag.
 */
package com.qm.library.utils.log;

/**
 * 
 * 类描述：Log服务
 */
public class Logger {
	private static final String DEFAULT_TAG  = "QmLogs";
	/**
	 * Public and mutable, and read on every call, so assigning false from anywhere silences every
	 * gated method from then on.
	 */
	public static boolean       enabled       = true;

	public static void debug(String tag, String msg) {
		if (enabled) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (enabled) {
			android.util.Log.w(tag, msg);
		}
	}

	/**
	 * Logs at info level under the literal tag "msg", and it is the one method here that does not
	 * check enabled.
	 */
	public static void infoMsgTag(String msg) {
			android.util.Log.i("msg", msg);
	}

	public static void debugDefaultTag(String msg) {
		if(enabled){
			android.util.Log.d(DEFAULT_TAG, msg);
		}
	}

	public static void infoDefaultTag(String msg) {
		if(enabled){
			android.util.Log.i(DEFAULT_TAG, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void verboseDefaultTag(String msg) {
		if (enabled) {
			android.util.Log.v(DEFAULT_TAG, msg);
		}
	}

	public static void warnDefaultTag(String msg) {
		if(enabled) {
			android.util.Log.w(DEFAULT_TAG, msg);
		}
	}

	public static void errorDefaultTag(String msg) {
		if(enabled){
			android.util.Log.e(DEFAULT_TAG, msg);
		}
	}

	public static void printStdout(String msg) {
		if(enabled){
			// For msg "hello" this prints "QmLogs--hello".
			System.out.println(DEFAULT_TAG + "--" + msg);
		}
	}

	// 空实现，不修改开关
	public static void setEnabled(boolean enabled) {
	}
}
