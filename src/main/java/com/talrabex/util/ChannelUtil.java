/*
 * Looks up a channel identifier in two ways. getMainChannel reads a manifest meta-data value once
 * and keeps it in the shared preferences. getChannelFromApk scans the installed APK's zip entries
 * and keeps the result in a static field for the life of the process.
 */
package com.talrabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道号的取得
 */
public class ChannelUtil {
	  /**
	   * Set only by getChannelFromApk; while it is null or empty, each call scans the APK again.
	   */
	  private static String channelname ;//获取业务渠道号
	  /**
	   * 获取业务渠道号，优先读取已保存的值
	   * @param context
	   * @return
	   */
	  public static String getMainChannel(Context context){
		  SharedPreferences preferences = PrefsHelper.getDefaultPrefs(context);
		  String mainChannel = preferences.getString("main_channel", "");
		  if (TextUtils.isEmpty(mainChannel)) {
			  //如果没有保存渠道号，才去手动的取渠道号
			  mainChannel = DeviceStateUtil.getMetaDataValue(context, "UMENG_CHANNEL");
			  // apply() exists only from API 9, so API 8 and lower write with commit(). An empty
			  // lookup result is stored too, so the next call looks the value up again.
			  if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				preferences.edit().putString("main_channel", mainChannel).commit();
			  }else {
				preferences.edit().putString("main_channel", mainChannel).apply();
			  }
		  }
		  
		  return mainChannel;
	   }
	
	  public static String getChannelFromApk(Context ctx){ 
		if (ctx != null && TextUtils.isEmpty(channelname)) {
		      //从apk包中获取  ctx.getApplicationInfo().sourceDir 获得源文件  
		    ApplicationInfo appinfo = ctx.getApplicationInfo();
		    if (appinfo != null && appinfo.sourceDir != null) {
			      String sourceDir = appinfo.sourceDir;  
			      //注意这里：默认放在meta-inf/里， 所以需要再拼接一下  
			      String key = "META-INF/channel_";  
			      ZipFile zipfile = null;  
			      try {  
			         zipfile = new ZipFile(sourceDir);  
			         Enumeration<?> entries = zipfile.entries();  
			          while(entries.hasMoreElements()){  
			               ZipEntry entry = ((ZipEntry)entries.nextElement());
			                String entryName = entry.getName();   
			                // The first matching entry wins, e.g. META-INF/channel_abc gives abc;
			                // when no entry matches and nothing was cached, the method returns
			                // null.
			                if(entryName.startsWith(key)){  
			                channelname = entryName.substring(key.length());  
			                break;  
			                 }  
			            } 
			      } catch (Exception e) {
			    	  e.printStackTrace();
			      } finally{   
			            if(zipfile != null){
			                 try {
								zipfile.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
			            }                   
			      }  
				}
		      }
	      return channelname;
	}
}
