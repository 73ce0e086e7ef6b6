/*
 * Static helpers that report device, app and network facts, read, list and delete files, gzip text
 * and log debug output. The methods stand alone except that getNetworkType first calls
 * isNetworkAvailable and getDeviceName uses capitalize. Package lookups and file listing, deleting
 * and root checks catch their exceptions and return empty, zero or false results; readFile and
 * gzipCompress let IOException propagate. logDebug writes only while UmsConfig.enabled is true.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

public class AppUtils {
    /**
     * True only when an active network exists and reports itself available; no active network
     * gives false. The context must be non-null because its system service is fetched directly.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if(info != null && (info.isAvailable())) {

            return true;
        }

        return false;
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads; output uses the default time zone and 24-hour HH, so 2:05:09 PM renders as
     * 14:05:09.
     */
    public static String getTime() {
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(now);
    }

    public static int getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset is in milliseconds and excludes daylight saving; integer division
        // truncates to whole hours, so a +5:30 zone (19800000 ms) gives 19800 s and then 5.
        return (tz.getRawOffset() / 1000) / (60 * 60);
    }

    public static String getOsVersion(Context context) {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive; when the model already starts with the manufacturer,
        // only the model is used, so the name is not doubled. Manufacturer samsung with model SM-G
        // gives Samsung SM-G.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
     * an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reads versionName from this app's own package info; a null context, a null or empty name, or
     * any lookup exception all give an empty string.
     */
    public static String getAppVersionName(Context context) {
        if(null == context) {
            return "";
        }

        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }

        return versionName;
    }

    /**
     * Same self-lookup for the integer versionCode; a null context or any exception gives 0.
     */
    public static int getAppVersionCode(Context context) {
        if(null == context) {
            return 0;
        }

        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    public static void deleteFilePath(String filePath) {
        deleteFile(new File(filePath));
    }
    /**
     * Deletes the file only if it exists; the boolean result of delete is not checked, and
     * exceptions are swallowed, so failure is silent.
     */
    public static void deleteFile(File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collects full paths of direct children that are regular files, skipping subdirectories
     * without recursing. A directory holding a.txt and sub/ yields only dir/a.txt; a missing path
     * or non-directory gives an empty list, and an exception mid-loop returns what was gathered so
     * far.
     */
    public static ArrayList<String> listFiles(String filePath) {
        ArrayList<String> filePaths = new ArrayList<String>();
        try {
            File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    String fileName = filePath + File.separator + children[i];
                    File childFile = new File(fileName);
                    if (childFile.isFile()) {
                        filePaths.add(fileName);
                    }
                }
            }
        } catch (Exception e) {
        }

        return filePaths;
    }

    /**
     * Names the current locale in its own language, so a French locale reads as français rather
     * than French.
     */
    public static String getLocaleName(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.locale.getDisplayName(config.locale);
    }

    /**
     * True when an su binary exists at either of the two fixed system paths; an exception while
     * checking leaves the result false.
     */
    public static boolean isRooted() {
        boolean enabled = false;
        try {
            enabled = new File("/system/bin/su").exists() ||
                    new File("/system/xbin/su").exists();
        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * Maps the connection to an int code: 0 for no usable connection, 2 for Wi-Fi, 4 or 5 for the
     * listed mobile subtypes below, and 1 for unknown or unlisted mobile subtypes. Connection
     * types other than Wi-Fi and mobile keep 0.
     */
    public static int getNetworkType(Context context) {

        if(!isNetworkAvailable(context)) {
            return 0;
        }

        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        int networkType = 0;
        // The active network is fetched again here, so it is re-checked for null; this branch also
        // requires a connected state, which isNetworkAvailable does not test.
        if(networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
            networkType = 0;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType =  2;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int mobileNetworkType = networkInfo.getSubtype();
            switch(mobileNetworkType) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = 1;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = 5;
                    break;
                // Any mobile subtype not listed above gets 1, the same as NETWORK_TYPE_UNKNOWN.
                default:
                    networkType = 1;
            }
        }

        return networkType;
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks and decodes it with the platform
     * default charset. A missing file gives an empty string, and the stream is closed even if a
     * read fails.
     */
    public static String readFile(Context context, String path) throws IOException {
        StringBuffer sb = new StringBuffer();
        File file = new File(path);
        if(file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            try {
                while ((len = fis.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
            } finally {
                fis.close();
            }
            sb.append(bytes.toString());
        }
        return sb.toString();
    }

    /**
     * Compresses the text's default-charset bytes with gzip. The capacity is only a starting size
     * for the output buffer.
     */
    public static byte[] gzipCompress(String content) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(content.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(content.getBytes());
        // The gzip stream must be closed before toByteArray so the final block and trailer are
        // written; reading earlier would return truncated data.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }


    public static void logDebug(String tag, String message) {
      if (UmsConfig.enabled) {
        Log.d(tag, message);
      }
    }

    /**
     * Narrows a millisecond difference to int, so spans longer than about 24.8 days
     * (Integer.MAX_VALUE ms) overflow.
     */
    public static int getElapsedMillis(long begin, long end) {
        return (int) (end - begin);
    }
}
