package org.brametro.settings;

/**
 * Receives the change events of a Settings instance : see
 * Settings.addSettingsListener().
 *
 */
public interface SettingsListener
{
	/**
	 * Called when the value of an existing key has changed.
	 * 
	 * @param key the changed key
	 */
	public void onSettingsChanged(String key);
}
