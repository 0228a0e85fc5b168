/*
 * Runs as a WorkManager worker that rebuilds an Intent from its input Data and hands it to
 * PopinfoIntentHandler.handleIntent. For each input key, getSimpleName chooses a value type, and
 * the value is copied into a Bundle under that type, with a fixed default when the stored value
 * has another type. The Bundle becomes the Intent's extras, the action is read from the "action"
 * extra, and the worker returns a p_2 built from empty Data.
 */
package jp.quavalor.popinfo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.p_2;

import java.util.Collections;
import java.util.Map;

import jp.quavalor.popinfo.sdk.manager.PopinfoIntentHandler;

public class PopinfoWorker extends Worker {
    public static final String EXTRA_ACTION = "action";

    /**
     * Type codes returned by getSimpleName and switched on in doWork. TYPE_STRING is the fallback
     * for any key that is not listed.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_INT = 3;

    private static final Boolean DEFAULT_BOOLEAN_VALUE = false;

    public PopinfoWorker(@NonNull final Context context,
                         @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * location_received and location_timeout map to boolean, time maps to long, and the Bluetooth
     * adapter's state and previous-state extra keys map to int. Every other key, action included,
     * is treated as a string. A null key throws NullPointerException at key.equals.
     */
    public static int getSimpleName(final String key) {
        if (key.equals("location_received")) {
            return TYPE_BOOLEAN;
        }
        if (key.equals("location_timeout")) {
            return TYPE_BOOLEAN;
        }
        if (key.equals("time")) {
            return TYPE_LONG;
        }
        if (key.equals(BluetoothAdapter.EXTRA_STATE)) {
            return TYPE_INT;
        }
        if (key.equals(BluetoothAdapter.EXTRA_PREVIOUS_STATE)) {
            return TYPE_INT;
        }
        return TYPE_STRING;
    }

    @NonNull
    @Override
    public Result doWork() {
        final Data inputData = getInputData();
        final Map<String, Object> map = Collections.unmodifiableMap(inputData.mValues);
        final Bundle extras = new Bundle();
        for (final String key : map.keySet()) {
            switch (getSimpleName(key)) {
                case TYPE_BOOLEAN: {
                    final Object value = getInputData().mValues.get(key);
                    // For example, location_received stored as Boolean true becomes true, but
                    // stored as a String it becomes false. In the same way, long keys fall back to
                    // -1, int keys to 0 and string keys to null.
                    extras.putBoolean(key, value instanceof Boolean ? (Boolean) value : DEFAULT_BOOLEAN_VALUE);
                    break;
                }
                case TYPE_LONG: {
                    final Object value = getInputData().mValues.get(key);
                    extras.putLong(key, value instanceof Long ? (Long) value : -1L);
                    break;
                }
                case TYPE_INT: {
                    final Object value = getInputData().mValues.get(key);
                    extras.putInt(key, value instanceof Integer ? (Integer) value : 0);
                    break;
                }
                default: {
                    final Object value = getInputData().mValues.get(key);
                    extras.putString(key, value instanceof String ? (String) value : null);
                }
            }
        }

        final Intent intent = new Intent();
        intent.putExtras(extras);
        // The action must be set after the extras are attached, because it is read from them. If
        // there is no action key, getStringExtra returns null and the Intent is left with a null
        // action.
        intent.setAction(intent.getStringExtra(EXTRA_ACTION));
        PopinfoIntentHandler.handleIntent(getApplicationContext(), intent);

        final Data outputData = Data.EMPTY;
        return new p_2(outputData);
    }

}
