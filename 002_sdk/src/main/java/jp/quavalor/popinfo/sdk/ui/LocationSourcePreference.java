/*
 * A multi-select list preference for location sources: the constructor drops entries whose feature
 * the manifest config does not enable, and the dialog lets the user tick several of the rest. The
 * stored value is "all" when every remaining entry is checked, otherwise the checked values
 * wrapped in pipes, such as "|gps|wifi|". The flag array is sized once to the filtered entry
 * count; onPrepareDialogBuilder fills it from the current value, the click listener updates it,
 * and onDialogClosed turns it back into a value.
 */
package jp.quavalor.popinfo.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.quavalor.popinfo.sdk.ManifestConfig;

public class LocationSourcePreference extends ListPreference {
	/**
	 * One flag per remaining entry, indexed like the entry arrays set in the constructor;
	 * replacing the entries later would leave it the wrong length.
	 */
	private boolean []mCheckedItems;

	public LocationSourcePreference(Context context) {
		this(context, null);
	}

	public LocationSourcePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

	    // Copied into ArrayLists because Arrays.asList is fixed-size and the removals below would
	    // throw on it.
	    List<CharSequence> entries = new ArrayList<CharSequence>(getEntries() != null
	            ? Arrays.asList(getEntries()) : new ArrayList<CharSequence>());
	    List<CharSequence> entryValues = new ArrayList<CharSequence>(getEntryValues() != null
	            ? Arrays.asList(getEntryValues()) : new ArrayList<CharSequence>());

		// Network and GPS both depend on the same location check, so they are removed together.
		if (!ManifestConfig.usesLocation(context)) {
			removeEntry("network", entries, entryValues);
			removeEntry("gps", entries, entryValues);
		}
		if (!ManifestConfig.usesWifi(context)) {
			removeEntry("wifi", entries, entryValues);
		}
		if (!ManifestConfig.usesBeaconDevice(context)) {
			removeEntry("bluetooth", entries, entryValues);
		}

		int size = entries.size();
		setEntries(entries.toArray(new CharSequence[size]));
		setEntryValues(entryValues.toArray(new CharSequence[size]));
		mCheckedItems = new boolean[size];
	}

	private void removeEntry(String item, List<CharSequence> entries, List<CharSequence> entryValues) {
		// Entries are matched by value, not label; a value that is not declared is simply ignored.
		int index = entryValues.indexOf(item);
		if (index >= 0) {
			entries.remove(index);
			entryValues.remove(index);
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		if (entries == null || entryValues == null || entries.length != entryValues.length ) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array"
							+ "which are both the same length");
		}

		// 値は "all" または "|値1|値2|" の形式
		String value = getValue();
		int length = entryValues.length;
		for (int i = 0; i < length; i++) {
			// "all" checks every entry, regardless of which values exist.
			if (value.equals("all")) {
				mCheckedItems[i] = true;
			}
			else {
				CharSequence array = entryValues[i];
				// The pipes on both sides stop partial matches: a value "ps" would otherwise be
				// found inside "gps".
				if (value.contains("|" + array + "|")) {
					mCheckedItems[i] = true;
				}
				else {
					mCheckedItems[i] = false;
				}
			}
		}

		builder.setMultiChoiceItems(entries, mCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Updates the shared array so onDialogClosed sees the choices; a cancelled dialog
				// writes nothing, because only a positive result is saved.
				mCheckedItems[which] = isChecked;
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		CharSequence[] entryValues = getEntryValues();
		if (positiveResult && entryValues != null) {
			List<String> checkedItems = new ArrayList<String>();
			// isAll stays true only when no flag is false; with zero entries the loop never runs
			// and the value becomes "all".
			boolean isAll = true;
			for (int i = 0; i < entryValues.length; i++) {
				if (mCheckedItems[i]) {
					 checkedItems.add(entryValues[i].toString());
				}
				else {
					isAll = false;
				}
			}
			String value;
			if (isAll) {
				value = "all";
			}
			else {
				// For example, gps and wifi checked gives "|gps|wifi|"; nothing checked gives
				// "||".
				value = "|" + TextUtils.join("|", checkedItems) + "|";
			}
			// The value is saved only if the change listener accepts it.
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}
}
