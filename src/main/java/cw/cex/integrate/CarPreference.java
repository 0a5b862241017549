/*
 * Stores one car's settings as strings in a private SharedPreferences file named cex_ plus the CEX
 * number, so each car gets its own file.
 */
package cw.cex.integrate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IPreference over the SharedPreferences file of one CEX number.
 */
class CarPreference implements IPreference {
	private final SharedPreferences preferences;

	CarPreference(Context context, String cexNumber) {
		preferences = context.getSharedPreferences("cex_" + cexNumber, Context.MODE_PRIVATE);
	}

	@Override
	public KeyValuePair getPreference(String key) {
		KeyValuePair kvp = new KeyValuePair();
		kvp.setKey(key);
		// A missing key reads as an empty string, never null.
		kvp.setValue(preferences.getString(key, ""));
		return kvp;
	}

	@Override
	public void setPreference(KeyValuePair kvp) {
		// apply writes to disk in the background; a read right after still sees the value from
		// memory.
		preferences.edit().putString(kvp.getKey(), kvp.getValue()).apply();
	}
}
