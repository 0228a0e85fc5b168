/*
 * Reads the user's location preferences and the device's provider state to decide which location
 * sources may be used for triggers.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;
import android.location.LocationManager;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.setup.UserStatus;

public final class LocationChecker {

	public static boolean isProviderAllowed(Context context, String providerName) {
		// The mode is either "all" or a pipe-delimited list. For example, "|gps|wifi|" allows
		// wifi, but a bare "wifi" with no surrounding pipes does not.
		String provider = PreferenceStore.readString(context, "popinfo_location_mode");
		if (provider.equals("all") || provider.contains("|" + providerName + "|")) {
			return true;
		}
		return false;
	}


	public static boolean isLocationActive(Context context) {
		LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Returns false before querying providers when the user is unregistered, the manifest
		// omits location, the preference is off or no LocationManager exists.
		if (!UserStatus.isRegistered(context)
				|| !ManifestConfig.usesLocation(context)
				|| !PreferenceStore.readBoolean(context, "popinfo_location_enabled")
				|| manager == null) {
			return false;
		}

		// A provider counts only when the user setting allows it and the device also has it
		// enabled.
		boolean isGpsEnabled = isProviderAllowed(context, "gps") && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = isProviderAllowed(context, "network") && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!isGpsEnabled && !isNetworkEnabled) {
			return false;
		}

		return true;
	}

	/**
	 * Checks settings only, not whether the device providers are switched on.
	 */
	public static boolean isAnyProviderAllowed(Context context) {
		if (ManifestConfig.usesLocation(context)
				&& PreferenceStore.readBoolean(context, "popinfo_location_enabled")
				&& (isProviderAllowed(context, "gps") || isProviderAllowed(context, "network"))) {
			return true;
		}
		return false;
	}

}
