/*
 * Collects device identifiers for statistics, mostly by reading each one from a system service
 * once and caching it in the shared preferences from PrefsHelper. getUid and getUuid combine the
 * others. getUid falls back from a stored uid to the IMEI, then the MAC address, then random
 * digits. getUuid encrypts the joined IMEI, subscriber or operator code, Android ID and MAC with
 * AesEncoder. Most getters turn null and exceptions into an empty string; getResolution uses "*"
 * and getAppType uses 3 instead.
 */
package com.talrabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfo { 
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = PrefsHelper.getDefaultPrefs(context);
        String imei = "";
        // The cached value is the fallback. A non-empty device ID from TelephonyManager replaces
        // and re-saves it, and any exception, such as a missing permission, leaves the cached
        // value in place.
        if (sp.contains("tj_imei")) {
            imei = sp.getString("tj_imei", "");
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The cached IMEI stays when the device gives none.
            String deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                imei = deviceId;
                sp.edit().putString("tj_imei", imei).commit();
            }
        } catch (Exception e) {
        }
        return imei;
    }

    public static String getSimIccid(Context context) {
        if (context == null) {
            return "";
        }
        String simIccid = "";
        SharedPreferences sp = PrefsHelper.getDefaultPrefs(context);
        if (sp.contains("tj_sim_iccid")) {
            simIccid = sp.getString("tj_sim_iccid", "");
        }

        // The SIM serial is read again when the operator type is 3 or nothing is cached; otherwise
        // the cached serial is returned without asking the device.
        if (DeviceStateUtil.getSimOperatorType(context) == 3 || TextUtils.isEmpty(simIccid)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String serial = tm.getSimSerialNumber();
                if (!TextUtils.isEmpty(serial)) {
                    simIccid = serial;
                    sp.edit().putString("tj_sim_iccid", simIccid).commit();
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        if (simIccid == null) {
            simIccid = "";
        }
        return simIccid;
    }
    
    public static String generateRandomId(){
		String value = appendRandomDigits("", 10);
		return value;
	}
	/**
	 * Takes the last length digits of the fractional part of Math.random() and appends them to
	 * value, e.g. 0.7231945812345678 with length 10 gives 5812345678. When the fraction has no
	 * more than length digits, it retries recursively.
	 */
	public static String appendRandomDigits(String value, int length){
		String appendValue = String.valueOf(Math.random());
		if(appendValue.contains(".")){
			String[] strArr = appendValue.split("\\.");
			if(strArr != null && strArr.length >= 2){
				if(strArr[1] != null && strArr[1].length() > length){
					appendValue = strArr[1].substring(strArr[1].length() - length, strArr[1].length());
				}else{
					appendValue = appendRandomDigits("", length);
				}
			}else{
				appendValue = appendRandomDigits("", length);
			}
		}else{
			if(appendValue.length() > length){
				appendValue = appendValue.substring(appendValue.length() - length, appendValue.length());
			}else{
				appendValue = appendRandomDigits("", length);
			}
		}
		value = value + appendValue;
		return value;
	}
    
    public static String getMacAddress(Context context) {  
        SharedPreferences perfs = PrefsHelper.getDefaultPrefs(context); 
        String macAddress = perfs.getString("MAC", "");
        
        try {
        	// The WifiManager lookup runs only when nothing is cached, and colons are stripped
        	// before the value is saved.
        	if (TextUtils.isEmpty(macAddress)) {
         WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
          WifiInfo info =wifi.getConnectionInfo();   
        if(info != null){
            macAddress=info.getMacAddress(); 
        }
        if (macAddress != null) {
        	macAddress = macAddress.replaceAll(":", "");
        	perfs.edit().putString("MAC", macAddress).commit();
		}else{
			macAddress = "";
		}
			}
        }catch (Exception e) {
        	macAddress = "";
		}
        // An empty result, including one forced by an exception, falls back to the wlan0
        // interface; a null from there becomes an empty string below.
        if ("".equals(macAddress)) {
			macAddress = getWifiMacFallback(context);
		}
        
        if (macAddress == null) {
			macAddress = "";
		}
        return macAddress.trim();  
    }
    
    /**
     * 通过wlan0网卡读取MAC地址
     */
    private static String getWifiMacFallback(Context context) {
    	// NetworkInterface is consulted only from API 21; older versions return null, which
    	// getMacAddress turns into an empty string.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}
		try {
			 for (Enumeration<NetworkInterface> enInterfaces = NetworkInterface.getNetworkInterfaces(); enInterfaces.hasMoreElements();) {
				 NetworkInterface netInterface = enInterfaces.nextElement();
				 String interName = netInterface.getName();
				 // Only the interface named wlan0 is used. If it reports no hardware address the
				 // loop moves on, and null is returned when no interface yields one.
				 if ("wlan0".equals(interName)){ 
				 byte[] macBytes = netInterface.getHardwareAddress();
				 StringBuilder strb = new StringBuilder();
				 if (macBytes == null || macBytes.length == 0) {
					continue;
				}
				 for (byte b : macBytes)
				 {
					strb.append(String.format("",b));
				 }
				 String macAddress = strb.toString();
				 // Saved only when non-empty, and returned lowercased while the cached copy keeps
				 // the case it was built with.
				 if (!TextUtils.isEmpty(macAddress)) {
					PrefsHelper.getDefaultPrefs(context).edit().putString("MAC", macAddress).commit();
				}
				 return macAddress.toLowerCase();
			 }}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * 获取当前的UID
     * @param  context
     * @return
     */
    public static String getUid(Context context){
        String whichUid = "";
        if(context != null){
        	SharedPreferences perfs =  PrefsHelper.getDefaultPrefs(context);
        	if (perfs != null) {
        		if (perfs.contains("uid")) {
                    whichUid = perfs.getString("uid", "");
                }
			}
            // Fallback order is IMEI, then MAC, then 14 random digits. The first non-empty one is
            // saved under uid and returned by every later call.
            if(TextUtils.isEmpty(whichUid)){
                whichUid = getImei(context);
                if(TextUtils.isEmpty(whichUid)){
                	String macAddress = getMacAddress(context);
                	if (!TextUtils.isEmpty(macAddress)) {
                		whichUid = macAddress;
					}else{
	                    whichUid =  appendRandomDigits("", 14); 
					}
                }
                if(!TextUtils.isEmpty(whichUid) && perfs != null){
                    perfs.edit().putString("uid", whichUid).commit();
                }
            }
        }

        return whichUid;
    }
    
    /**
     * uuid生成规则：用参考uuid的最后一部分
     * 有参考值返回生成好的uuid，没有的话自己生成
     * @param mContext
     * @return
     */
    public static String getUuid(Context mContext){
    	String descriptionString = DeviceStateUtil.getStoredUuid();
    	// A stored value longer than six characters is returned without its first five, e.g.
    	// abcdefgh gives fgh; a shorter or empty value leads to building a fresh one.
    	if (!TextUtils.isEmpty(descriptionString)) {
			int bgStartIndex = 5;
			int descriptionLen = descriptionString.length();
			if (descriptionLen > bgStartIndex + 1) {
				descriptionString = descriptionString.substring(bgStartIndex, descriptionLen);
				return descriptionString;
			}
		}
    	String uuid = null;
    	
    	String key = "PLACEHOLDER_KEY1";
    	String imei = getImei(mContext);
		String iccid = getOperator(mContext);
		String androidId = getAndroidId(mContext);
		String mac= getMacAddress(mContext);
		// The MAC is normalised to lowercase without colons or dots before joining, so differently
		// formatted readings of one address give the same string.
		mac = mac.replaceAll(":", "");
		mac = mac.replaceAll("\\.", "");
		mac = mac.toLowerCase(Locale.US);
		String connect = imei + iccid + androidId + mac;
		// encryptAes never returns null, so whatever it returns is stored, even an empty string.
		String totalUid = AesEncoder.encryptAes(key,connect);
		uuid = totalUid;
		
		if (uuid != null) {
			try {
				//保存生成的uuid
				DeviceStateUtil.storeUuid(uuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	if (uuid == null) {
			uuid = "";
		}
    	return uuid;
    }
    /**
     * 获得时间戳，毫秒级
     * @return
     */
    public static String getTimestampId(){
    	// Milliseconds since the epoch as a decimal string.
    	String timestampId = String.valueOf(System.currentTimeMillis());
    	if (TextUtils.isEmpty(timestampId)) {
    		timestampId = generateRandomId();
		}
    	return timestampId;
    }
    public static String getAndroidId(Context context) {
		String android_id = "";
		if(context == null) return android_id;
		try {
			android_id = Settings.Secure.getString(context.getContentResolver(),"android_id");
		} catch (Exception e) {
			e.printStackTrace();
			android_id = "";
		}
		return android_id;
    }
    /**
     * 获取应用类型 1.系统应用 2.非系统应用 3.无法获取
     * @param context
     * @return
     */
	public static int getAppType(Context context){
    	// Returns 1 when FLAG_SYSTEM is set and 2 for any other package that is found. Returns 3
    	// when the context, package manager or package name is missing, or the package is not
    	// found.
    	if(context == null) return 3;
        String pkName = context.getPackageName();  
        int appType = 3;//默认应用  
        try {  
            PackageManager pm = context.getPackageManager();  
            if (pm != null && pkName != null) {  
                PackageInfo info = pm.getPackageInfo(pkName, 0);
                if (info != null && info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {  
                    appType = 1;  
                } else {  
                    appType = 2;  
                }  
            }  
        } catch (PackageManager.NameNotFoundException e) {  
        	e.printStackTrace();
        }  

        return appType;
    }

	
	public static String getOperator(Context context){
		String iccid = "";
		try {			
			TelephonyManager telManger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		 	// Prefers the subscriber ID and falls back to the SIM operator code when that is null
		 	// or empty; a null result or an exception gives an empty string.
		 	iccid = telManger.getSubscriberId(); // SCID   
		 	
		 	if(iccid == null || "".equals(iccid)){
		 		iccid = telManger.getSimOperator(); 
		 	}
		 	if(iccid == null){
				iccid = "";
			}
		 	
		} catch (Exception e) {
			iccid = "";
			e.printStackTrace();
		}
		return iccid;
	}   

	private static String RESOLUTION_DIVIDER = "*";
	/**
     * 获取当前屏幕的分辨率
     */
	public static String getResolution(Context context) {
		// A null context yields just the divider "*".
		if(context == null){
			return RESOLUTION_DIVIDER;
		}
		
		String resolution = null;
		SharedPreferences preferences = PrefsHelper.getDefaultPrefs(context);
		if(preferences != null && preferences.contains("resolution")){
			resolution = preferences.getString("resolution", null);
		}
		// Width and height in pixels, e.g. 1080*1920, are computed once and saved, so later calls
		// return that first reading.
		if (TextUtils.isEmpty(resolution)) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			resolution = dm.widthPixels + RESOLUTION_DIVIDER + dm.heightPixels;
			preferences.edit().putString("resolution", resolution).commit();
		}
		if(resolution == null){
			resolution = RESOLUTION_DIVIDER;
		}
		return resolution;
	}
}
