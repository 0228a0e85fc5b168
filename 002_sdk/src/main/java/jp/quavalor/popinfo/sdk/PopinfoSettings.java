package jp.quavalor.popinfo.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.util.StringPair;
import jp.quavalor.popinfo.sdk.api.UserUpdateRequest;
import jp.quavalor.popinfo.sdk.trigger.TriggerScheduler;
import jp.quavalor.popinfo.sdk.setup.SdkInitializer;

import org.json.JSONException;

/**
 * Utilities for handling settings menu.
 */
public final class PopinfoSettings extends PreferenceActivity {
	/** Instance of a progress dialog. */
	private static AlertDialog progressDialog;

	/**
	 * Location related user status derived from a location mode.
	 */
	private class UserStatus {
		/** Indicates whether GPS and NETWORK location is enabled. */
		public boolean gpsEnabled;

		/** Indicates whether WiFi is enabled. */
		public boolean wifiEnabled;

		/** Indicates whether Bluetooth is enabled. */
		public boolean bluetoothEnabled;

		/**
		 * Constructs an instance with the specified context and location mode.
		 *
		 * @param   context   Context
		 * @param   mode      Location mode
		 */
		public UserStatus(Context context, String mode) {
			if (mode.equals("all")) {
				gpsEnabled = ManifestConfig.usesLocation(context);
				wifiEnabled = ManifestConfig.usesWifi(context);
				bluetoothEnabled = ManifestConfig.usesBeaconDevice(context);
			} else {
				gpsEnabled = ManifestConfig.usesLocation(context) && (mode.contains("|gps|") || mode.contains("|network|"));
				wifiEnabled = ManifestConfig.usesWifi(context) && mode.contains("|wifi|");
				bluetoothEnabled = ManifestConfig.usesBeaconDevice(context) && mode.contains("|bluetooth|");
			}
		}

		/**
		 * Compares with the status after changed and returns changes as a list of {@link StringPair}.
		 *
		 * @param   nextStatus    Status after changed
		 *
		 * @return  Changes
		 */
		public List<StringPair> diffTo(UserStatus nextStatus) {
			List<StringPair> changes = new ArrayList<StringPair>();
			if (gpsEnabled != nextStatus.gpsEnabled) {
				changes.add(new StringPair("location_enabled", nextStatus.gpsEnabled));
			}
			if (wifiEnabled != nextStatus.wifiEnabled) {
				changes.add(new StringPair("wifi_enabled", nextStatus.wifiEnabled));
			}
			if (bluetoothEnabled != nextStatus.bluetoothEnabled) {
				changes.add(new StringPair("bluetooth_enabled", nextStatus.bluetoothEnabled));
			}
			return changes;
		}
	}

	/**
	 * Called when the activity is starting.
	 *
	 * @param   savedInstanceState  Instance state
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add preference from xml
		addPreferencesFromResource(PopinfoUtils.getResourceId(this, "popinfo_prefs", "xml"));

		// Set listener for popinfo_enabled
		Preference preference = findPreference("popinfo_enabled");
		if (preference != null) {
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(final Preference preference, Object value) {
					if (jp.quavalor.popinfo.sdk.setup.UserStatus.isRegistered(PopinfoSettings.this)) {
						List<StringPair> changes = new ArrayList<StringPair>();
						changes.add(new StringPair("push_enabled", value));
						applyChanges(preference, value, changes);
						return false;
					} else {
						if ((boolean) (Boolean) value) {
							PreferenceStore.setEnabled(PopinfoSettings.this, true);
							CallbackDispatcher.notifyPreferenceChanged(PopinfoSettings.this, preference.getKey(), true);
							SdkInitializer.initialize(PopinfoSettings.this);
							return true;
						} else {
							DialogFactory.createDialog(PopinfoSettings.this, 11);
							return false;
						}
					}
				}
			});
		}

		// Remove polling interval for devices with C2DM
		if (PreferenceStore.readBoolean(this, "popinfo_c2dm_available")) {
			PreferenceCategory category;
			preference = findPreference("popinfo_getinfo_interval");
			category = (PreferenceCategory) findPreference("popinfo_settings");
			if (preference != null && category != null) {
				category.removePreference(preference);
			}
		}

		// Set segment setting preferences
		preference = findPreference("popinfo_segment_settings");
		if (preference != null) {
			if (ManifestConfig.getMetaBoolean(this, "POPINFO_SHOW_SEGMENT_SETTINGS")) {
				preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (jp.quavalor.popinfo.sdk.setup.UserStatus.isRegistered(PopinfoSettings.this)) {
							Popinfo.showSegmentSettings(PopinfoSettings.this);
						} else {
							DialogFactory.createDialog(PopinfoSettings.this, 11);
						}
						return true;
					}
				});
			} else {
				PreferenceCategory category = (PreferenceCategory) findPreference("popinfo_about");
				if (category != null) {
					category.removePreference(preference);
				}
			}
		}

		// Remove popup setting unless popup is optional
		if (!ManifestConfig.getMetaBoolean(this, "POPINFO_POPUP_IS_OPTIONAL")) {
			PreferenceCategory category;
			preference = findPreference("popinfo_popup_enabled");
			category = (PreferenceCategory) findPreference("popinfo_receive");
			if (preference != null && category != null) {
				category.removePreference(preference);
			}
		}

		// Set listener for location settings
		if (ManifestConfig.hasAnyLocationSource(this)) {
			// Set listener for popinfo_location_enabled
			preference = findPreference("popinfo_location_enabled");
			if (preference != null) {
				preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(final Preference preference, Object value) {
						String currentMode = PreferenceStore.readString(PopinfoSettings.this, "popinfo_location_mode");
						if ((boolean) (Boolean) value) {
							return applyLocationChange(preference, value, "", currentMode);
						}
						return applyLocationChange(preference, value, currentMode, "");
					}
				});
			}

			// Set listener for popinfo_location_mode
			preference = findPreference("popinfo_location_mode");
			if (preference != null) {
				preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(final Preference preference, Object value) {
						String prevMode = PreferenceStore.readString(PopinfoSettings.this, "popinfo_location_mode");
						String nextMode = value.toString();
						return applyLocationChange(preference, value, prevMode, nextMode);
					}
				});
			}
		} else {
			preference = findPreference("popinfo_location");
			if (preference != null) getPreferenceScreen().removePreference(preference);
		}

		// Set listener for popinfo_about_token
		preference = findPreference("popinfo_about_token");
		if (preference != null) {
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					DialogFactory.createDialog(PopinfoSettings.this, 12);
					return true;
				}
			});
		}

		// Remove empty categories
		for (int i = getPreferenceScreen().getPreferenceCount() - 1; i >= 0; i--) {
			Preference p = getPreferenceScreen().getPreference(i);
			if (p instanceof PreferenceCategory) {
				if (((PreferenceCategory) p).getPreferenceCount() == 0) {
					getPreferenceScreen().removePreference(p);
				}
			}
		}
	}

	/**
	 * Called when the hosting activity is resuming.
	 */
	@Override
	protected final void onResume() {
		super.onResume();

		CallbackDispatcher.notifyViewAppeared(this);

		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog = DialogFactory.createDialog(this, 9);
		}
	}

	/**
	 * Called when the activity is paused.
	 */
	@Override
	protected final void onPause() {
		super.onPause();

		CallbackDispatcher.notifyViewDisappeared(this);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Applies the specified location change to user status, either returning immediate success or sending the changes.
	 *
	 * @param   preference  Preference
	 * @param   value       Preference value
	 * @param   prevMode    Previous location mode
	 * @param   nextMode    New location mode
	 *
	 * @return  Handling result
	 */
	private boolean applyLocationChange(Preference preference, Object value, String prevMode, String nextMode) {
		if (jp.quavalor.popinfo.sdk.setup.UserStatus.isRegistered(this)) {
			UserStatus prev = new UserStatus(this, prevMode);
			UserStatus next = new UserStatus(this, nextMode);
			List<StringPair> changes = prev.diffTo(next);
			if (changes.size() == 0) {
				return true;
			}
			applyChanges(preference, value, changes);
			return false;
		} else {
			DialogFactory.createDialog(this, 11);
			return false;
		}
	}

	/**
	 * Applies the specified preference value to the server on a background thread.
	 *
	 * @param   preference  Preference
	 * @param   value       Preference value
	 * @param   changes     List of changes in preference
	 */
	private void applyChanges(final Preference preference, final Object value, final List<StringPair> changes) {
		progressDialog = DialogFactory.createDialog(this, 9);

		(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... args) {
				try {
					(new UserUpdateRequest(PopinfoSettings.this, changes, true)).execute();
					return true;
				} catch (IOException e) {
					return false;
				} catch (JSONException e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;

				if (!result) {
					DialogFactory.createDialog(PopinfoSettings.this, 10);
					return;
				}

				// Record the preference changes
				if (preference instanceof CheckBoxPreference) {
					((CheckBoxPreference) preference).setChecked((Boolean) value);
				}
				if (preference instanceof ListPreference) {
					((ListPreference) preference).setValue(value.toString());
				}
				for (StringPair pair : changes) {
					CallbackDispatcher.notifyPreferenceChanged(PopinfoSettings.this, pair.first, pair.second);
				}

				if (result) {
					TriggerScheduler.dispatch(PopinfoSettings.this);
				}

				SdkInitializer.initialize(PopinfoSettings.this);
			}
		}).execute((Void) null);
	}
}
