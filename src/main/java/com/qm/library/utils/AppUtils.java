/*
 * Wraps PackageManager, TelephonyManager and network-interface lookups in static helpers for
 * package and version queries, APK install intents and a persistent device identifier. Many
 * helpers catch every exception and return a neutral value (null, 0, "" or false), so callers get
 * no error signal. getDeviceId, buildDeviceUuid and getOrCreateUuid share the private preferences
 * file from getAppPrefs. getDeviceId returns the ID cached there if there is one. Otherwise it
 * checks the telephony device ID only to choose between a hash-built UUID and the MAC address, and
 * stores the result so later calls reuse it.
 */
package com.qm.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mcxiaoke.packer.helper.PackerNg;
import com.qm.library.R;
import com.qm.library.utils.log.Logger;

import java.io.File;
import java.net.NetworkInterface;
import java.util.UUID;

/**
 * describe: App utils
 */

public class AppUtils {

    /**
     * Key under which getDeviceId caches its final ID. buildDeviceUuid also reads this key as its
     * telephony input, so once a value is stored it replaces the live device ID in that hash.
     */
    public static final String KEY_DEVICE_ID = "device_id";
    /**
     * Key for the random UUID that getOrCreateUuid creates once; buildDeviceUuid uses it in place
     * of the telephony values when those can't be read.
     */
    public static final String KEY_UUID_ID = "uuid_id";
    private static final String TAG = "AppUtils";

    public static boolean isPackageInstalled(Context context, String pkg) {
        PackageInfo packageInfo = null;
        try {
            if (!TextUtils.isEmpty(pkg)) {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed;
                // the empty catch leaves packageInfo null, so the method returns false.
                packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            } else {
                return false;
            }
        } catch (Exception ignore) {
        }
        return packageInfo != null;
    }

    /**
     * Returns whatever PackerNg.getChannel yields. A null or empty result, or an exception, all give "".
     */
    public static String getChannel(Context context) {
        String channel = "";
        try {
            channel = PackerNg.getChannel(context);
            if (TextUtils.isEmpty(channel)) {
                channel = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 获取设备的 release version
     *
     * @return version string
     */
    public static String getReleaseVersion() {
        if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
            return Build.VERSION.RELEASE;
        }
        return "";
    }


    public static PackageInfo getPackageInfo(Context context) {

        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // Flags 0 requests only the basic fields. Any failure yields null, which
            // getLastUpdateTime, getVersionCode and getVersionName turn into 0 or "".
            info = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return info;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.lastUpdateTime : 0;
    }

    public static PackageInfo getArchivePackageInfo(Context context, String filePath) {

        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo parses the APK at filePath without installing it and returns
            // null when the file can't be read or parsed; GET_ACTIVITIES also fills in its
            // activity list.
            info = pm.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return info;
    }

    public static int getVersionCode(Context context) {

        PackageInfo info = getPackageInfo(context);

        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {

        PackageInfo info = getPackageInfo(context);

        return info != null ? info.versionName : "";
    }


    public static int getArchiveVersionCode(Context context,
                                            String filePath) {

        PackageInfo info = getArchivePackageInfo(context, filePath);

        return info != null ? info.versionCode : 0;
    }

    public static void installApk(Context context, String pathStr) {
        try {
            File file = new File(pathStr);
            if (file.exists()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android 处理7.0
                    uri = FileProvider.getUriForFile(context, "com.qm.course.fileProvider", file);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.parse("file://" + file.getAbsolutePath());
                }
                i.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start from a non-Activity context such as the
                // application context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Toast.makeText(context, context.getString(R.string.apk_not_exit), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.install_failure), Toast.LENGTH_SHORT).show();
        }

    }

    public static void installApk(Context context, File file) {
        try {
            if (file.exists()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android 处理7.0
                    uri = FileProvider.getUriForFile(context, "com.qm.course.fileProvider", file);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.parse("file://" + file.getAbsolutePath());
                }
                i.setDataAndType(uri, "application/vnd.android.package-archive");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Toast.makeText(context, context.getString(R.string.apk_not_exit), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.install_failure), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取 设备 唯一标识
     *
     * @return 设备 唯一 id
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceUuid = "";
        try {

            SharedPreferences prefs = getAppPrefs(context);
            // After the first successful store the cached ID is returned on every call, so the
            // derivation below normally runs only once until app data is cleared.
            deviceUuid = prefs.getString(AppUtils.KEY_DEVICE_ID, "");

            if (TextUtils.isEmpty(deviceUuid)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // Without the phone-state permission this throws SecurityException, which goes to
                // the catch and yields the MAC-based ID; a null or empty ID takes the hash-built
                // UUID branch.
                String imei = tm.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    // get make uuid
                    deviceUuid = buildDeviceUuid(context);
                } else {
                    // get mac address
                    deviceUuid = getMacAddress().replaceAll(":", "");
                }

                prefs.edit().putString(AppUtils.KEY_DEVICE_ID, deviceUuid).apply();
            }

            Logger.warn("uuid", deviceUuid);

        } catch (Exception e) {

            e.printStackTrace();

            // get mac address error
            deviceUuid = getMacAddress().replaceAll(":", "");
            getAppPrefs(context).edit().putString(AppUtils.KEY_DEVICE_ID, deviceUuid).apply();

            Logger.error("uuid", "imei = " + deviceUuid);


        }

        return deviceUuid;

    }

    /**
     * 建立设备 uuid 信息
     *
     * @return uuid 信息
     */
    @SuppressLint("MissingPermission")
    public static String buildDeviceUuid(Context context) {

        String uuid = "";
        try {
            SharedPreferences prefs = getAppPrefs(context);
            String imeiLocal = prefs.getString(AppUtils.KEY_DEVICE_ID, "");

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // A stored ID takes precedence over the live telephony ID. A null live ID, serial or
            // Android ID becomes the text "null" through concatenation, so hashing still proceeds.
            String imei = (TextUtils.isEmpty(imeiLocal)) ? "" + tm.getDeviceId() : imeiLocal;

            String tmSerial, androidId;
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // The UUID depends only on three hashes. The Android ID hash fills the high 64 bits,
            // and the telephony ID hash shifted left 32 is OR-ed with the SIM serial hash for the
            // low 64 bits, so equal inputs give the same string on every call.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) imei.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            // If a telephony read fails, the persisted random UUID from getOrCreateUuid replaces
            // the telephony ID and the serial is dropped, which keeps the result stable across
            // calls.
            uuid = getOrCreateUuid(context);

            String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) uuid.hashCode() << 32) | "".hashCode());
            uuid = deviceUuid.toString();
        }
        return uuid;
    }

    private static String getOrCreateUuid(Context context) {
        SharedPreferences prefs = getAppPrefs(context);
        String uuidLocal = prefs.getString(AppUtils.KEY_UUID_ID, "");

        // A random UUID is generated only when none is stored, and the stored one is reused
        // afterwards.
        if (TextUtils.isEmpty(uuidLocal)) {
            // get device make uuid
            uuidLocal = UUID.randomUUID().toString();
            getAppPrefs(context).edit().putString(AppUtils.KEY_UUID_ID, uuidLocal).apply();
        }
        return uuidLocal;
    }

    public static String getMacAddress() {
        try {
            StringBuffer sb = new StringBuffer();

            // eth1 is tried before wlan0. When neither exists, a fixed placeholder string is
            // returned instead of a lookup result.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }
            // getHardwareAddress returns null when the address is unavailable; the loop then
            // throws NullPointerException, which is caught, and the method returns "".
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon, so {0x0A, (byte) 0xFF}
                // builds "0A:FF:", and the trailing colon is removed below.
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * A single private preferences file, named from the package name plus "_AppInfo", holds both
     * KEY_DEVICE_ID and KEY_UUID_ID.
     */
    private static SharedPreferences getAppPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_AppInfo", Context.MODE_PRIVATE);
    }

}
