/*
 * Starts a manual update check when its preference is clicked. The preference is disabled until
 * UpdateResponseListener re-enables it, auto-popup and Wi-Fi-only limits are turned off, and a
 * listener is registered before the check is forced.
 */
package cn.sylevan.video.client;

import android.preference.Preference;

import com.umeng.update.UmengUpdateAgent;

class UpdateCheckClickListener implements Preference.OnPreferenceClickListener {
    UpdateCheckClickListener(SettingsActivity activity, Preference preference) {
        super();
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.preference.setEnabled(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UpdateResponseListener(this, this.preference));
        UmengUpdateAgent.forceUpdate(activity);
        return true;
    }

    final SettingsActivity activity;
    private final Preference preference;
}
