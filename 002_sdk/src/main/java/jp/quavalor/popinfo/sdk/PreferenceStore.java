/*
 * Gives static access to the app's default SharedPreferences, with typed getters and setters for
 * the SDK's own keys. The SharedPreferences and a single Editor are created on first use and
 * cached. Every write goes through that shared Editor and commits synchronously. Reads catch
 * exceptions, such as a value stored under a different type, and return a fixed default. Push and
 * location agreement flags may be stored as integers and are rewritten as booleans when read. The
 * interval getters read minute counts kept as strings and turn them into milliseconds.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

public final class PreferenceStore {
    /**
     * Set from the first Context passed in and reused for every later call.
     */
    private static SharedPreferences prefs = null;
    /**
     * One Editor shared by every write; each write commits right after its put.
     */
    private static SharedPreferences.Editor prefsEditor = null;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        if (prefsEditor == null) {
            prefsEditor = getPrefs(context).edit();
        }
        return prefsEditor;
    }

    public final static boolean hasKey(Context context, final String key) {
        return getPrefs(context).contains(key);
    }

    final static void removeKey(Context context, final String key) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public final static boolean readBoolean(Context context, final String key) {
        SharedPreferences prefs = getPrefs(context);
        try {
            // A missing key gives false. A value of another type throws ClassCastException, which
            // is caught below and also gives false.
            return prefs.getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }
    
    public final static boolean readBooleanDefaultTrue(Context context, final String key) {
        SharedPreferences prefs = getPrefs(context);
        try {
            // Works like readBoolean, except that a missing or mistyped value reads as true.
            return prefs.getBoolean(key, true);
        } catch (Exception e) {
            return true;
        }
    }

    public final static void writeBoolean(Context context, final String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    final static int readInt(Context context, final String key) {
        SharedPreferences prefs = getPrefs(context);
        try {
            return prefs.getInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    final static void writeInt(Context context, final String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public final static long readLong(Context context, final String key) {
        SharedPreferences prefs = getPrefs(context);
        try {
            return prefs.getLong(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void writeLong(Context context, final String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public final static String readString(Context context, final String key) {
        SharedPreferences prefs = getPrefs(context);
        try {
            return prefs.getString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public final static String readStringOr(Context context,
            final String key, String default_value) {
        SharedPreferences prefs = getPrefs(context);
        try {
            return prefs.getString(key, default_value);
        } catch (Exception e) {
            return null;
        }
    }

    public final static void writeString(Context context, final String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean isOptedOut(Context context) {
        if (!isPushOptedOut(context) && !isLocationOptedOut(context)) {
            return true;
        }
        return false;
    }

    final static boolean isPushOptedOut(Context context) {
        // getAll is used to check the stored type first, because getBoolean on an Integer entry
        // would throw.
        if (getPrefs(context).getAll().get("popinfo_agreement_push") instanceof Integer) {
            // 数値で保持されている場合はbooleanに変換して保存し直す
            boolean on = PreferenceStore.readInt(context, "popinfo_agreement_push") > 0;
            // For example, a stored 1 becomes true and 0 becomes false; after this rewrite the
            // Integer branch no longer applies.
            writeBoolean(context, "popinfo_agreement_push", on);
            if (on) {
                return false;
            }
        } else {
            // A missing key reads false, so push counts as opted out until an agreement is stored.
            if (PreferenceStore.readBoolean(context, "popinfo_agreement_push")) {
                return false;
            }
        }
        return true;
    }

    final static boolean isLocationOptedOut(Context context) {
        // When no location source is configured in the manifest, location never counts as opted
        // out.
        if (!ManifestConfig.hasAnyLocationSource(context)) {
            return false;
        }
        if (getPrefs(context).getAll().get("popinfo_agreement_location") instanceof Integer) {
            // 数値で保持されている場合はbooleanに変換して保存し直す
            boolean on = PreferenceStore.readInt(context, "popinfo_agreement_location") > 0;
            writeBoolean(context, "popinfo_agreement_location", on);
            if (!on) {
                return true;
            }
        } else {
            if (!PreferenceStore.readBoolean(context, "popinfo_agreement_location")) {
                return true;
            }
        }
        // Even with location agreed, an app that uses analytics counts as opted out until
        // analytics is agreed too.
        if (ManifestConfig.usesAnalytics(context)
                && !PreferenceStore.readBoolean(context, "popinfo_agreement_analytics")) {
            return true;
        }
        return false;
    }

    final static void setEnabled(Context context, boolean enabled) {
        writeBoolean(context, "popinfo_enabled", enabled);
    }

    final static void setC2dmAvailable(Context context, boolean value) {
        writeBoolean(context, "popinfo_c2dm_available", value);
    }

    public final static boolean isRegistered(Context context) {
        // Without popinfo_id the result is false, whatever the other keys hold.
        if (readString(context, "popinfo_id") == null) {
            return false;
        }

        String serverRegisteredId = readString(context, "popinfo_server_registered_id");
        // popinfo_c2dm_available is written by setC2dmAvailable; if it was never written it reads
        // false, and the simpler rule at the end applies.
        if (readBoolean(context, "popinfo_c2dm_available")) {
            // C2DM/GCM利用時は、サーバー登録IDがregistrationIdと一致すれば登録済み
            if (serverRegisteredId != null
                    && serverRegisteredId.equals(
                        readString(context, "popinfo_registration_id"))) {
                return true;
            }
            return false;
        }

        // C2DM/GCMが利用できない場合は、サーバー登録IDがあれば登録済みとみなす
        return (serverRegisteredId != null);
    }

    final static void setPopinfoId(Context context, String id) {
        writeString(context, "popinfo_id", id);
    }
    final static void setTempPopinfoId(Context context, String id) {
        writeString(context, "temp_popinfo_id", id);
    }
    final static void setTempPopinfoIdExpire(Context context, long millisec) {
        writeLong(context, "temp_popinfo_id_expire", millisec);
    }

    final static void setRegistrationId(Context context, String id) {
        writeString(context, "popinfo_registration_id", id);
    }

    public final static void setServerRegisteredId(Context context, String id) {
        writeString(context, "popinfo_server_registered_id", id);
    }

    final static int getMessagesNum(Context context) {
        // The fallback comes from a string resource. If both the stored value and the resource
        // value are missing or not numeric, parseInt throws and 100 is used.
        String default_value = PopinfoUtils.getStringResource(
                context, "popinfo_messages_num_default");
        try {
            return Integer.parseInt(
                    readStringOr(context, "popinfo_messages_num", default_value));
        } catch (NumberFormatException e){
            return 100;
        }
    }

    final static long getInfoIntervalMillis(Context context) {
        String default_value = PopinfoUtils.getStringResource(
                context, "popinfo_getinfo_interval_default");
        try {
            // The stored value is in minutes: "5" gives 5 × 60 × 1000 = 300000 ms, the same as the
            // fallback. The product is computed in int, so it is correct only up to 35791 minutes.
            return 60 * 1000 * Integer.parseInt(
                    readStringOr(context, "popinfo_getinfo_interval", default_value));
        } catch (NumberFormatException e){
            return 300000;
        }
    }

    public final static long getInfoAlarmTime(Context context) {
        return readLong(context, "popinfo_getinfo_alarm_time");
    }

    final static void setInfoAlarmTime(Context context, long millisec) {
        writeLong(context, "popinfo_getinfo_alarm_time", millisec);
    }

    final static void setLocationEnabled(Context context, boolean enabled) {
        writeBoolean(context, "popinfo_location_enabled", enabled);
    }

    final static boolean isGpsMode(Context context) {
        String mode = readString(context, "popinfo_location_mode");
        // The mode is "all" or a pipe-delimited list such as "|gps|network|"; a list without gps
        // is not GPS mode. Null means GPS.
        if (mode != null && !mode.equals("all")
                && !mode.contains("|" + LocationManager.GPS_PROVIDER + "|")) {
            return false;
        }
        return true;
    }

    final static int getLocationIntervalMillis(Context context) {
        String default_value = PopinfoUtils.getStringResource(
                context, "popinfo_location_interval_default");
        try {
            // Uses the same minutes-to-milliseconds rule as getInfoIntervalMillis but returns an
            // int; for example, "10" gives 600000.
            return 60 * 1000 * Integer.parseInt(
                    readStringOr(context, "popinfo_location_interval", default_value));
        } catch (NumberFormatException e){
            return 300000;
        }
    }

    public final static long getLocationAlarmTime(Context context) {
        return readLong(context, "popinfo_location_alarm_time");
    }

    final static void setLocationAlarmTime(Context context, long millisec) {
        writeLong(context, "popinfo_location_alarm_time", millisec);
    }

    final static void setLocationRequestTime(Context context, long millisec) {
        writeLong(context, "popinfo_location_request_time", millisec);
    }

    final static void setMessagesReceived(Context context, boolean received) {
        writeBoolean(context, "popinfo_messages_received", received);
    }

    final static boolean isAnalyticsAgreed(Context context) {
        // True only when the manifest enables analytics and the agreement flag is stored as true;
        // a missing flag reads false.
        if (ManifestConfig.usesAnalytics(context)
                && readBoolean(context, "popinfo_agreement_analytics")) {
            return true;
        }
        return false;
    }

}
