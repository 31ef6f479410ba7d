/*
 * Saves the video quality chosen in a list preference. The preference summary shows the chosen
 * label, and the value is stored as an int in the cross-process preference file.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

class QualityPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity activity;

    QualityPreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.selectedIndex = 0;
        int index = 0;
        ListPreference listPreference = (ListPreference) preference;
        // Finds the position of the chosen value so the matching human-readable label can be
        // shown. For example, entry values ["1","2","3"] and a new value of "2" give index 1. If
        // there is no match, index stays 0 and the first label is shown.
        for (int i = 0; i < listPreference.getEntryValues().length; i++) {
            if (listPreference.getEntryValues()[i].equals(newValue)) {
                index = i;
                break;
            }
        }
        preference.setSummary(listPreference.getEntries()[index]);
        SharedPreferences pref = activity.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
        // The stored value is the entry value parsed as an int, so a non-numeric entry value
        // throws here. For the example above, 2 is stored under "prefQuality".
        pref.edit().putInt("prefQuality", Integer.parseInt((String) newValue)).commit();
        return true;
    }
}
