/*
 * Writes the new on/off value of a toggle preference to the shared cross-process preference file,
 * so other processes reading that file see the change.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

class CrossProcessToggleListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    CrossProcessToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.selectedIndex = 0;
        // MODE_MULTI_PROCESS makes the file reloaded across processes. commit() writes
        // synchronously before the listener returns true, and returning true lets the preference
        // keep the new value.
        final SharedPreferences pref = activity.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
        pref.edit().putBoolean("prefEnable3G", (Boolean) newValue).commit();
        return true;
    }
}
