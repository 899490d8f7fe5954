/*
 * Static helpers that read device, app, screen, locale and process facts from Android system
 * services, system properties and the package manager. Most of them return a fallback such as
 * null, an empty string, -1 or a fixed label instead of throwing. The MAC address and device id
 * use a three-level cache: a volatile static field, then a SharedPrefs store created lazily by
 * getPreferences, then a live query whose non-empty result is written back to both. Screen sizes
 * are cached in static fields the first time they are read. Foreground checks use usage statistics
 * or the running-task list, depending on SDK level.
 */
package com.miui.zeus.utils.device;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.SharedPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class DeviceUtils {
    /**
     * Pixel lengths of the display's longer and shorter sides. A value of 0 means not yet read, so
     * each getter fills its own field once and reuses it afterwards.
     */
    private static volatile int screenLongSide;
    private static volatile int screenShortSide;
    private static volatile SharedPrefs preferences;
    /**
     * In-memory copies of the hashed MAC and the raw device id. When one is null or empty, the
     * next call looks in preferences and then queries the system.
     */
    private static volatile String hashedMac = null;
    private static volatile String imei = null;

    private DeviceUtils() {}

    /**
     * Returns -1 when the package is not installed or the lookup throws, -2 when it is installed
     * but disabled, and otherwise its versionCode, so callers can tell the three cases apart.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo pi = getInstalledPackageInfo(context, packageName);
        if (pi == null) return -1;
        if(!pi.applicationInfo.enabled) return -2;
        return pi.versionCode;
    }

    /**
     * Free space on the data partition in kilobytes: available blocks times block size, divided by
     * 1024. For example, 250,000 blocks of 4096 bytes give 1,024,000,000 bytes, or 1,000,000 KB.
     * Returns 0 when the data directory is null.
     */
    public static long getAvailableDataSize() {
        File path = Environment.getDataDirectory();
        if (path == null) return 0;
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024;
    }

    /**
     * Integer division truncates, so a 1500-byte file reports 1 KB and anything under 1024 bytes
     * reports 0.
     */
    public static long getFileSizeKb(File f) {
        return f.length() / 1024;
    }

    /**
     * Falls back to the given context when it is null or has no application context, so the result
     * is null only for null input.
     */
    public static Context getAppContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }
        return context.getApplicationContext();
    }

    public static int getOwnVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    /**
     * Reads the package name from an archive file at the given path without installing it. Returns
     * null for a null context or path, an unparsable file, or any exception.
     */
    public static String getArchivePackageName(Context context, String uriString) {
        PackageInfo info = getArchivePackageInfo(context, uriString, 0);
        if (info != null) {
            return info.packageName;
        }
        return null;
    }

    /**
     * Throws when the calling thread's looper is the main looper. Threads without a looper pass,
     * because myLooper is then null.
     */
    public static void checkNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    /**
     * Same archive lookup as getArchivePackageName, returning the versionName field instead.
     */
    public static String getVersionName(Context context, String uriString) {
        PackageInfo info = getArchivePackageInfo(context, uriString, 0);
        if (info != null) {
            return info.versionName;
        }
        return null;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isAppForeground(Context context) {
        return isTopAppInForeground(context, context.getPackageName());
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Scans running app processes for the entry whose pid matches this process. Returns an empty
     * string if nothing matches or the lookup throws, for example when the list is null.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List l = am.getRunningAppProcesses();
            Iterator i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Exception exception) {
            Logger.error("AndroidUtils", "get current process name exception ", exception);
        }
        Logger.debug("AndroidUtils", "current process name " + processName + ", pid=" + pid);
        return processName;
    }

    /**
     * Passing GET_SIGNATURES asks the package manager to fill the signatures field of the archive
     * info.
     */
    public static Signature[] getSignatures(Context context, String uriString) {
        PackageInfo info = getArchivePackageInfo(context, uriString, PackageManager.GET_SIGNATURES);
        if (info != null) {
            return info.signatures;
        }
        return null;
    }

    public static String getRomIncrementalVersion() {
        if (TextUtils.isEmpty(Build.VERSION.INCREMENTAL)) {
            return "UNKNOWN";
        }
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Reads DEVICE_PROVISIONED from global settings on SDK 17 and later, and from system settings
     * before that. A missing value counts as 0, meaning not provisioned. Any exception is treated
     * as provisioned.
     */
    public static boolean isDeviceProvisioned(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            boolean result;
            if (Build.VERSION.SDK_INT >= 17) {
                result = (Settings.Global.getInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0) != 0);
            } else {
                result = (Settings.System.getInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0) != 0);
            }
            if(!result)Logger.warn("AndroidUtils", "Provisioned: false");
            return result;
        } catch (Exception e) {
            Logger.error("AndroidUtils", "isDeviceProvisioned exception", e);
            return true;
        }
    }

    public static String getMiuiUiVersionName() {
        return SystemProps.get("ro.miui.ui.version.name", "UNKNOWN");
    }

    /**
     * Hashes the device id from getImei on every call, since only the raw id is cached. Returns
     * null when no id is available.
     */
    public static String getHashedImei(Context context) {
        String deviceId = getImei(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return HashUtils.hash(deviceId);
        }
        return null;
    }

    /**
     * Below SDK 21 this asks the running-task list. From SDK 21 it queries usage stats for the
     * last minute through reflection, sorts them by most recent use and compares the first package
     * name with pkgName. An empty or null result falls back to the task list, and any exception
     * yields false.
     */
    private static boolean isTopAppInForeground(Context context, String pkgName) {
        if (context == null) return false;
        if (TextUtils.isEmpty(pkgName)) return false;
        try {
            if (Build.VERSION.SDK_INT < 21) {
                return DeviceUtils.isTopActivity(context, pkgName);
            } else {
                UsageStatsComparator comparator = new UsageStatsComparator();
                long currentTime = System.currentTimeMillis();
                Class usmClazz = Class.forName("android.app.usage.UsageStatsManager");
                Object usageStats = context.getSystemService("usagestats");
                Method method = usmClazz.getDeclaredMethod("queryUsageStats", new Class[]{int.class, long.class, long.class});
                // The window is [now - 60000 ms, now], so only apps used in the last minute
                // appear.
                Object result = method.invoke(usageStats, new Object[]{UsageStatsManager.INTERVAL_BEST, currentTime - 60000, currentTime});
                List<UsageStats> statsList = (List<UsageStats>) result;
                if (statsList == null || statsList.size() == 0) {
                    Logger.info("AndroidUtils", "Query usage data fail");
                    return isTopActivity(context, pkgName);
                }
                // UsageStatsComparator puts the newest lastTimeUsed first, so index 0 is the most
                // recently used package.
                Collections.sort(statsList, comparator);
                String topPackageName = statsList.get(0).getPackageName();
                Logger.info("AndroidUtils", "top : " + topPackageName);
                if (topPackageName.equals(pkgName)) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "isForeground exception", e);
            return false;
        }
    }

    /**
     * Returns "android" only when both properties are empty; if either one is set, the other fixed
     * label is returned.
     */
    public static String getMiuiVersion() {
        Logger.verbose("AndroidUtils", "ro.miui.ui.version.name = " + SystemProps.get("ro.miui.ui.version.name", ""));
        Logger.verbose("AndroidUtils", "ro.miui.ui.version.code = " + SystemProps.get("ro.miui.ui.version.code", ""));
        // SystemProps.get is given "" as the default, so a device without these properties gets "".
        if (TextUtils.isEmpty(SystemProps.get("ro.miui.ui.version.name", "")) && TextUtils.isEmpty(SystemProps.get("ro.miui.ui.version.code", ""))) {
            return "android";
        }
        return "xiaomi";
    }

    /**
     * Looks first in the static field, then in preferences under "wlan_mac", and only then reads
     * the hardware address and hashes it. Only a non-empty hash is stored, so when no address can
     * be read the method returns null or empty and tries again on the next call.
     */
    public static String getHashedMac(Context context) {
        if (!TextUtils.isEmpty(hashedMac)) {
            Logger.debug("AndroidUtils", "hashedMac: " + hashedMac);
            return hashedMac;
        }
        SharedPrefs prefs = getPreferences();
        hashedMac = prefs.getString("wlan_mac", null);
        if (TextUtils.isEmpty(hashedMac)) {
            String macAddress = getMacAddress(context);
            if (!TextUtils.isEmpty(macAddress)) {
                hashedMac = HashUtils.hash(macAddress);
                // Persisting the hash lets later calls in new processes skip the hardware lookup.
                prefs.putString("wlan_mac", hashedMac);
            }
        }
        Logger.debug("AndroidUtils", "hashedMac: " + hashedMac);
        return hashedMac;
    }

    /**
     * Reads only the top task via getRunningTasks(1) and matches its top activity's package. Any
     * null along the way gives false.
     */
    private static boolean isTopActivity(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        return runningTaskInfos != null && !runningTaskInfos.isEmpty() && runningTaskInfos.get(0) != null
                && runningTaskInfos.get(0).topActivity != null
                && TextUtils.equals(runningTaskInfos.get(0).topActivity.getPackageName(), pkgName);
    }

    /**
     * Locale.toString joins language and country with an underscore, for example en_US.
     */
    public static String getLocale() {
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    /**
     * Returns the hash of ANDROID_ID, or an empty string if the read or the hash throws.
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return HashUtils.hash(androidId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns -1.0f when resources cannot be read, a value no real density takes.
     */
    public static float getDeviceDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.error("AndroidUtils", "getDeviceDensity exception", e);
        }
        return -1.0f;
    }

    /**
     * Prefers the persist.sys.language property and falls back to the default locale's language
     * code when it is empty.
     */
    public static String getSystemLanguage() {
        String systemLanguage = SystemProps.get("persist.sys.language", "");
        if (TextUtils.isEmpty(systemLanguage)) {
            systemLanguage = Locale.getDefault().getLanguage();
        }
        return systemLanguage;
    }

    /**
     * Taking the minimum of width and height makes the value independent of orientation; 1080x2340
     * and 2340x1080 both give 1080. A result of 0 is not kept and is recomputed on the next call.
     */
    public static int getScreenShortSide(Context context) {
        if (screenShortSide == 0) {
            screenShortSide = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
        return screenShortSide;
    }

    /**
     * Returns the http.agent system property, or null when it is not set.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Counterpart of getScreenShortSide using the maximum, so 1080x2340 gives 2340 in either
     * orientation.
     */
    public static int getScreenLongSide(Context context) {
        if (screenLongSide == 0) {
            screenLongSide = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
        return screenLongSide;
    }

    /**
     * Tries three sources in order. First the ro.miui.region property, then on SDK 24 and later
     * the country of the first LocaleList.getDefault entry read through reflection, then the
     * default locale's country. If reflection throws, the error is logged and the value held so
     * far, usually empty, is returned without the last fallback.
     */
    public static String getRegion() {
        String region = SystemProps.get("ro.miui.region", "");
        try {
            if (TextUtils.isEmpty(region)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Class localeClazz = Class.forName("android.os.LocaleList");
                    Method defaultMethod = localeClazz.getMethod("getDefault");
                    Object localeList = defaultMethod.invoke(null);
                    Method sizeMethod = localeList.getClass().getMethod("size");
                    Object size = sizeMethod.invoke(localeList);
                    // A non-integer or zero size skips the LocaleList lookup and leaves the
                    // default-locale fallback below to fill the region.
                    if (!(size instanceof Integer) || (Integer) size <= 0) {
                    } else {
                        Method getLocaleMethod = localeList.getClass().getMethod("get", Integer.TYPE);
                        Object locale0 = getLocaleMethod.invoke(localeList, 0);
                        Method getCountryMethod = locale0.getClass().getMethod("getCountry");
                        Object contry = getCountryMethod.invoke(locale0);
                        if (contry instanceof String) {
                            region = (String) contry;
                        }
                    }
                }
                if (TextUtils.isEmpty(region)) {
                    region = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "getRegion e : ", e);
        }
        return region;
    }

    public static String getCarrierName() {
        return SystemProps.get("ro.carrier.name", "");
    }

    /**
     * Uses the same cache order as getHashedMac but stores the raw id under "imei". A failing
     * TelephonyManager call, for instance without phone-state permission, is logged and leaves
     * imei null, so the next call tries again.
     */
    private static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) return imei;
        SharedPrefs prefs = getPreferences();
        imei = prefs.getString("imei", null);
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    prefs.putString("imei", imei);
                }
            } catch (Exception e) {
                Logger.error("AndroidUtils", "Get android id exception", e);
            }
        }
        return imei;
    }

    /**
     * Below SDK 23 this reads the address from the current Wi-Fi connection info; from SDK 23 it
     * reads the wlan0 interface instead. Any exception gives null.
     */
    private static String getMacAddress(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                return wifi.getConnectionInfo().getMacAddress();
            }
            return getWlanMacAddress();
        } catch (Exception ex) {
            Logger.error("AndroidUtils", "Get the mac exception", ex);
        }
        return null;
    }

    /**
     * Loads the BuildConfig class under the package name of the context held by GlobalHolder and
     * reads its static DEBUG field. A missing class or field, or any other failure, yields false.
     */
    public static boolean isDebugBuild() {
        try {
            Class buildConfig = Class.forName(GlobalHolder.getContext().getPackageName() + ".BuildConfig");
            Field debug = buildConfig.getField("DEBUG");
            return (Boolean) (debug.get(null));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The flag is passed straight to getPackageArchiveInfo. A null context, a null path or any
     * exception gives null.
     */
    private static PackageInfo getArchivePackageInfo(Context context, String uriString, int flag) {
        if (context == null) {
            return null;
        }
        if (uriString == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(uriString, flag);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Flag 0 requests basic package data only. A package that is not installed makes
     * getPackageInfo throw, which is turned into null.
     */
    private static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the address of the first interface named wlan0 that has a non-empty hardware
     * address, as colon-separated upper-case hex pairs. Returns null when none is found or
     * enumeration throws.
     */
    private static String getWlanMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface inf = interfaces.nextElement();
                if (inf == null) {
                    continue;
                }
                if (!TextUtils.equals("wlan0", inf.getName())) {
                    continue;
                }
                byte[] address = inf.getHardwareAddress();
                if (address == null || address.length <= 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // %02X on a byte gives its unsigned two-digit hex, so bytes 0x0A and 0xFF
                    // append "0A:FF:". The trailing colon is removed below, giving "0A:FF".
                    mac.append(String.format("%02X:", b));
                }
                int length = mac.length();
                if (length > 0) {
                    mac.deleteCharAt(length - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "Get the mac address on android M failed.", e);
        }
        return null;
    }

    /**
     * Double-checked locking on the volatile field gives all threads one SharedPrefs instance for
     * "_m_rec", created on first use.
     */
    private static SharedPrefs getPreferences() {
        if (preferences == null) {
            synchronized (DeviceUtils.class) {
                if (preferences == null) {
                    preferences = new SharedPrefs("_m_rec");
                }
            }
        }
        return preferences;
    }
}
