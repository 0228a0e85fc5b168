/*
 * Reads the app's manifest meta-data and answers SDK configuration questions from it. The Bundle
 * is fetched once and cached in a static field. A missing package or empty meta-data gives an
 * empty Bundle, so lookups then see absent keys. Location-source checks prefer an explicit
 * per-source boolean key, then the comma list POPINFO_LOCATION_SOURCES, and they cache each answer
 * back into the same Bundle.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * AndroidManifest に定義された各種設定値を取得するためのクラス
 */
public final class ManifestConfig {
    
    /**
     * Loaded on first use and not reloaded afterwards, since nothing here resets it to null.
     */
    private static Bundle metaData;

    private static Bundle getMetaData(Context context) {
        try {
            if (metaData == null) {
                ApplicationInfo ai;
                ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData == null) {
                    metaData = new Bundle();
                } else {
                    metaData = ai.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            metaData = new Bundle();
        }
        return metaData;
    }

    public final static boolean hasMetaData(Context context, final String key) {
        return getMetaData(context).containsKey(key);
    }

    public final static boolean getMetaBoolean(Context context, final String key) {
        // Absent keys read as false.
        return getMetaData(context).getBoolean(key);
    }
    
    public final static String getMetaString(Context context, final String key) {
        return getMetaData(context).getString(key);
    }

    static final String getSenderId(Context context) {
        Bundle metaData = getMetaData(context);
        if (!metaData.containsKey("POPINFO_SENDER_ID")) {
            Log.e("popinfo", "Meta-data POPINFO_SENDER_ID is not defined");
            return null;
        }
        String value =metaData.getString("POPINFO_SENDER_ID");
        if (value != null) {
            // The prefix is cut by its length. "project:" is 8 characters, so "project:12345"
            // gives "12345"; "c2dm:" is 5.
            if (value.startsWith("project:")) {
                return value.substring(8);
            }
            if (value.startsWith("c2dm:")) {
                return value.substring(5);
            }
        }
        // Reached for any other prefix, and also when the key holds a non-string value, because
        // getString then returns null.
        Log.e("popinfo", "Meta-data POPINFO_SENDER_ID must start with \"project:\"");
        return null;
    }

    public final static boolean hasAnyLocationSource(Context context) {
        if (usesLocation(context) || usesWifi(context) || usesBeaconDevice(context)) {
            return true;
        }
        return false;
    }

    public static boolean usesLocation(Context context) {
        Bundle metaData = getMetaData(context);
        // A sources list decides on its own; without one, POPINFO_USES_LOCATION decides; otherwise
        // location is on unless POPINFO_DISABLE_LOCATION is true.
        if (metaData.containsKey("POPINFO_LOCATION_SOURCES")) {
            return isLocationSourceEnabled(context, "GPS");
        }
        if (metaData.containsKey("POPINFO_USES_LOCATION")) {
            return metaData.getBoolean("POPINFO_USES_LOCATION");
        }
        if (metaData.getBoolean("POPINFO_DISABLE_LOCATION")) {
            return false;
        }
        return true;
    }

    public static boolean usesWifi(Context context) {
        Bundle metaData = getMetaData(context);
        if (metaData.containsKey("POPINFO_LOCATION_SOURCES")) {
            return isLocationSourceEnabled(context, "Wi-Fi");
        }
        // Without a sources list, Wi-Fi is off unless POPINFO_USES_WIFI is true.
        return metaData.getBoolean("POPINFO_USES_WIFI");
    }

    public final static boolean usesBeaconDevice(Context context) {
        if (usesBlu300(context) || usesIBeacon(context)) {
            return true;
        }
        return false;
    }

    public final static boolean usesBlu300(Context context) {
        return isLocationSourceEnabled(context, "BLU300");
    }

    public final static boolean usesIBeacon(Context context) {
        return isLocationSourceEnabled(context, "iBeacon");
    }

    /**
     * Synchronized because it may write into the shared cached Bundle.
     */
    private static synchronized boolean isLocationSourceEnabled(Context context, final String sourceName) {
        Bundle metaData = getMetaData(context);

        String key = "POPINFO_LOCATION_SOURCES_" + sourceName;
        // An explicit POPINFO_LOCATION_SOURCES_<name> boolean overrides the list, and earlier
        // answers cached below are found here too.
        if (metaData.containsKey(key)) {
            return metaData.getBoolean(key);
        }

        String sources;
        if ((sources = metaData.getString("POPINFO_LOCATION_SOURCES")) != null) {
            // Names must match exactly: "GPS,Wi-Fi" enables Wi-Fi, but "GPS, Wi-Fi" yields "
            // Wi-Fi", which does not match.
            for (String s : TextUtils.split(sources, ",")) {
                if (s.equals(sourceName)) {
                    metaData.putBoolean(key, true);
                    return true;
                }
            }
        }
        // A miss is cached as false too, so the list is scanned at most once per source.
        metaData.putBoolean(key, false);
        return false;
    }

    /**
     * Push is used when the manifest names the sender ID (POPINFO_SENDER_ID).
     */
    public final static boolean usesPush(Context context) {
        return hasMetaData(context, "POPINFO_SENDER_ID");
    }

    public final static boolean usesAnalytics(Context context) {
        return getMetaBoolean(context, "POPINFO_USES_ANALYTICS");
    }
}
