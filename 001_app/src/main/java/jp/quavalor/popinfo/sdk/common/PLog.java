/*
 * Logging and debug helpers for the SDK. The level methods d, e, i, v and w, and
 * PrivacyLogWriter.log, have empty bodies, and isDebugSdk and isDebugOut return false, so routine
 * log calls elsewhere have no effect. ee writes an error through LogInstrumentation with the tag
 * popinfo. Toasts and the privacy-control file log are each switched on by a boolean manifest
 * meta-data key read through ManifestConfig. The file log appends blocked-operation lines to a
 * per-install text file in external storage, and requestWritePermission asks for
 * WRITE_EXTERNAL_STORAGE.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import androidx.core.content.ContextCompat;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PopinfoUtils;

@Instrumented
public final class PLog {

    public static void ee(String str) {
        LogInstrumentation.e("popinfo", str);
    }


    public static void eventActionToast(Context context, String str) {
        // Gated by the POPINFO_EVENTACTION_DEBUG meta-data. The message goes out as the msg extra
        // of a TOAST action intent handed to PopinfoUtils.startPopinfoFromIntent, and is also
        // logged at info level.
        if (isDebugEventAction(context)) {
            Intent toastIntent = new Intent();
            toastIntent.setAction("jp.quavalor.popinfo.sdk.intent.TOAST");
            toastIntent.putExtra("msg", str);
            PopinfoUtils.startPopinfoFromIntent(context, toastIntent);
            LogInstrumentation.i("popinfo", str);
        }
    }


    public static boolean isDebugEventAction(Context context) {
        return ManifestConfig.getMetaBoolean(context, "POPINFO_EVENTACTION_DEBUG");
    }


    public static boolean isDebugOut(Context context) {
        return false;
    }


    public static boolean isDebugSdk() {
        return false;
    }


    public static void toast(Context context, String str) {
        // Same as eventActionToast, but gated by POPINFO_DEBUG instead.
        if (ManifestConfig.getMetaBoolean(context, "POPINFO_DEBUG")) {
            Intent toastIntent = new Intent();
            toastIntent.setAction("jp.quavalor.popinfo.sdk.intent.TOAST");
            toastIntent.putExtra("msg", str);
            PopinfoUtils.startPopinfoFromIntent(context, toastIntent);
            LogInstrumentation.i("popinfo", str);
        }
    }

    public abstract static class PrivacyLogWriter {

        public static void writeBlockedLog(Context context, String message) {
            if (!ManifestConfig.getMetaBoolean(context, "POPINFO_PRIVACY_CONTROL_DEBUG_LOG")) {
                return;
            }

            // d has an empty body, so this records nothing; only the file written below keeps the
            // message.
            PLog.d("<PRIVACY_CONTROL> Blocked: " + message);

            if (!isExternalStorageMounted()) {
                return;
            }

            // ensureDirectory's mkdir creates only the last folder, so this returns early when
            // Documents does not already exist.
            String folderPath = Environment.getExternalStorageDirectory().getPath() + "/Documents/popinfo";
            if (!ensureDirectory(folderPath)) {
                return;
            }

            // firstInstallTime names the file, so each install gets one file that every call
            // appends to. If the package lookup fails, 0 is formatted as the epoch in the device
            // time zone.
            long timestamp = 0;
            try {
                timestamp = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                        .firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String path = folderPath + "/PopinfoPrivacyControlLog_"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(timestamp)
                    + ".txt";

            // Each entry is the month, day and time of day with no year, a space, the message and
            // a blank line.
            String line = new SimpleDateFormat("MM/dd HH:mm:ss").format(new Timestamp(System.currentTimeMillis()))
                    + " "
                    + message
                    + "\n\n";

            BufferedWriter writer = null;
            try {
                // The file is opened in append mode. Closing the writer in finally flushes the
                // buffered line, and every failure is only printed, never thrown.
                FileOutputStream fos = new FileOutputStream(path, true);
                writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                writer.append(line);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void log(String message) {
        }

        private static boolean isExternalStorageMounted() {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                return true;
            } else {
                return false;
            }
        }

        private static boolean ensureDirectory(String path) {
            File file = new File(path);
            if (file.exists()) {
                // An existing plain file at the path counts as failure rather than being replaced.
                return file.isDirectory();
            } else {
                return file.mkdir();
            }
        }
    }

    public static void d(String str) {
    }


    public static void e(Exception e) {
    }


    public static void e(String str) {
    }


    public static void i(String str) {
    }


    public static void v(String str) {
    }


    public static void w(String str) {
    }


    private static boolean hasStoragePermission(Context context) {
        // With permission checks off, the permission is treated as held and no request is made.
        if (!PopinfoUtils.isPermissionCheckEnabled()) {
            return true;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }


    /**
     * Returns at once if permission is already granted. Otherwise it requests it with code 99 and
     * then, when not called on the main thread, blocks the calling thread for two seconds.
     */
    public static void requestWritePermission(Activity activity) {
        if (hasStoragePermission(activity)) {
            return;
        }

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 99 is the request code the activity receives back in onRequestPermissionsResult.
        int requestCode = 99;
        activity.requestPermissions(permissions, requestCode);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
