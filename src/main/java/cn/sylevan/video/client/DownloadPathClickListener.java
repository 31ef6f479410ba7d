/*
 * Shows the current download folder, read from EnvData, in a plain dialog when the preference is
 * tapped. Returning true marks the click as handled.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.preference.Preference;

import cn.sylevan.video.client.domain.EnvData;

class DownloadPathClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    DownloadPathClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.settings_download_title);
        builder.setMessage(EnvData.getDownloadPath(activity));
        builder.create().show();
        return true;
    }
}
