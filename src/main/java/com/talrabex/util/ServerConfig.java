/*
 * Builds the statistics server URLs, using https on API 14 and later and http below. The static
 * block runs before SEND_DATA_URL's initializer, so both URLs share the chosen scheme.
 */
package com.talrabex.util;

/**
 * 封装服务器端口
 * 
 */
public class ServerConfig {
	private static String baseScheme = "http://";
	static{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			baseScheme = "http://";
		}else {
			//android高版本使用https
			baseScheme = "https://";
		}
		SESSION_URL = baseScheme + "tracker.example/index.php?action=session";
	}
	
	public final static String SESSION_URL;
	public static String SEND_DATA_URL = baseScheme + "tracker.example/index.php?action=sendData";
	public static String baseUrl = baseScheme + "";
}
