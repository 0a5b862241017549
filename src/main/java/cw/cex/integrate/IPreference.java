/*
 * Reads and writes one car's settings as string key-value pairs; KEY_PASSWORD names one of the
 * keys.
 */
package cw.cex.integrate;

/**
 * The settings of one car, kept under its CEX number.
 */
public interface IPreference {
	String KEY_PASSWORD = "password";

	KeyValuePair getPreference(String key);

	void setPreference(KeyValuePair kvp);
}
